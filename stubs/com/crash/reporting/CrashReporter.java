/*
 * Stand-in for the crash reporting SDK the app calls as com.crash.reporting.CrashReporter (not
 * served here): it reports nothing and writes what it is given to the device log.
 */
package com.crash.reporting;

import android.content.Context;
import android.util.Log;

public final class CrashReporter {

    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    public static void initSession(Context context, String apiKey) {
        Log.i(TAG, "session started");
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void logAction(String screen, String action) {
        Log.i(TAG, "action: " + screen + " " + action);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "exception", throwable);
    }
}
