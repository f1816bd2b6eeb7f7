package za.co.elrora.android.vida.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Messages shown to the user. Callers finish their screen right after, so the message is a toast,
 * which outlives the screen.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
