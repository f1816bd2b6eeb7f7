package za.co.elrora.android.vida.util;

import android.content.Context;
import android.util.Log;

import com.crash.reporting.CrashReporter;

/**
 * Logs a caught exception to the device log and reports it to the crash reporter.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Context context, String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
        CrashReporter.logException(throwable);
    }
}
