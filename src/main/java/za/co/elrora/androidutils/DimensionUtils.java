package za.co.elrora.androidutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers shared by the libraries and the app: sizes, device and build checks, the encoded
 * form of a PIN, and theme attribute lookups.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    /**
     * Uses the system display metrics, so it needs no context and works in static initialisers.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Debuggable builds send no analytics.
     */
    public static boolean isAnalyticsDisabled(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Lower-case hex SHA-1 digest of the UTF-8 text; the server compares PINs in this form.
     */
    public static String encodePassword(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int getThemeColor(Context context, int attr) {
        return resolve(context, attr).data;
    }

    public static Drawable resolveDrawable(Context context, int attr) {
        return context.getResources().getDrawable(resolve(context, attr).resourceId);
    }

    public static String resolveString(Context context, int attr) {
        CharSequence text = resolve(context, attr).coerceToString();
        return text == null ? null : text.toString();
    }

    private static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }
}
