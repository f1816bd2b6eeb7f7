/*
 * Draws a map-style info bubble: a white, black-outlined box with a downward pointer centred on
 * its bottom edge, a red square holding the app icon on the left, and one line of text centred in
 * the remaining space. onMeasure sizes the view from the icon, padding, pointer and measured text
 * width. onDraw lays everything out against that same size, so both must set up the text paint the
 * same way. setText stores the string and requests a redraw.
 */
package za.co.elrora.android.vida.ui.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import za.co.elrora.android.vida.R;
import za.co.elrora.androidutils.DimensionUtils;

public class MapInfoView extends View {

    /**
     * Sizes are in pixels from DimensionUtils.dpToPx. With 48, 8 and 16 dp the measured height is
     * 48 + 16 + 2 x 8 = 80 dp, which leaves a 64 dp body above the pointer that fits the icon plus
     * padding above and below.
     */
    private static final int iconSize = DimensionUtils.dpToPx(48);
    private static final int padding = DimensionUtils.dpToPx(8);
    private final int arrowSize = DimensionUtils.dpToPx(16);

    private String text;

    public MapInfoView(Context context) {
        super(context);
    }

    public MapInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MapInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // The outline runs clockwise round the body, which stops arrowSize above the bottom. It
        // dips into a triangle arrowSize wide whose tip sits 1 dp above the bottom edge, so the
        // tip stays inside the view.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height - arrowSize);
        path.lineTo(width / 2 + arrowSize / 2, height - arrowSize);
        path.lineTo(width / 2, height - DimensionUtils.dpToPx(1));
        path.lineTo(width / 2 - arrowSize / 2, height - arrowSize);
        path.lineTo(0, height - arrowSize);
        path.lineTo(0, 0);

// fill white
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

// outline in black
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawPath(path, paint);

// draw icon background
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // The square's side equals the body height. At the measured size it is 64 dp, and its
        // right edge lines up with textAreaLeft (48 + 2 x 8).
        canvas.drawRect(0, 0, height - arrowSize, height - arrowSize, paint);

// draw icon
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ab_app_icon), padding, padding, null);

// draw text
        int textAreaLeft = iconSize + padding * 2;
        int textAreaWidth = width - textAreaLeft;
        paint.setColor(Color.BLACK);
        float fontSize = getResources().getDimension(R.dimen.text_large);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The condensed bold face is skipped only on API 15, both here and in onMeasure; the two
        // checks must match or the drawn text width will differ from the measured one.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            paint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        }
        // The baseline sits half a font size below the body's vertical centre, which roughly
        // centres the glyphs; horizontal centring comes from Align.CENTER at the middle of the
        // text area.
        canvas.drawText(text, textAreaLeft + textAreaWidth / 2, (height - arrowSize) / 2 + fontSize / 2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getResources().getDimension(R.dimen.text_large));
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            paint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        }
        // Measure specs are ignored. Width adds four paddings, so the text area in onDraw is width
        // - (iconSize + 2 x padding) = 2 x padding + textWidth, which centres the text with one
        // padding on each side.
        int textWidth = (int) paint.measureText(text);
        int height = iconSize + arrowSize + padding * 2;
        setMeasuredDimension(iconSize + padding * 4 + textWidth, height);
    }

    /**
     * This only invalidates, so the view is redrawn but not remeasured; a longer string keeps the
     * width from the last measure pass until something else requests layout.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
