package za.co.elrora.android.vida.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import za.co.elrora.androidutils.DimensionUtils;

/**
 * Action bar icons carrying a count, such as unread messages or new vouchers.
 */
public final class BadgeIcons {

    private BadgeIcons() {
    }

    /**
     * Returns the drawable as it is for a count of zero or less; otherwise a copy with the count
     * in white on a red circle in its top right corner.
     */
    public static Drawable createBadgeIcon(int count, int drawableId, Context context) {
        Drawable icon = context.getResources().getDrawable(drawableId);
        if (count <= 0) {
            return icon;
        }

        // Shape drawables have no intrinsic size, so they get the standard 32dp icon size.
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : DimensionUtils.dpToPx(32);
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : DimensionUtils.dpToPx(32);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);

        float radius = Math.min(width, height) / 4.0f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(width - radius, radius, radius, paint);

        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = count > 99 ? "99+" : String.valueOf(count);
        // Smaller text for longer counts so they stay inside the circle.
        paint.setTextSize(radius * (text.length() > 1 ? 2.4f / text.length() : 1.4f));
        canvas.drawText(text, width - radius, radius - (paint.descent() + paint.ascent()) / 2, paint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
