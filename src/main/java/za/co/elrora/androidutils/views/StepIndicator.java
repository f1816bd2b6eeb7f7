/*
 * Draws a row of stepCount circles joined by lines along the view's vertical centre. Every step up
 * to currentPosition is filled in the selected colour and the rest in the unselected one. Count,
 * position and colours come from the progressTabIndicator attributes and can be changed through
 * setters; only setIndicatorCount and setCurrentIndicatorPosition trigger a redraw.
 */
package za.co.elrora.androidutils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import za.co.elrora.androidutils.ResourceIds;

public class StepIndicator extends View {

    private int stepCount;
    private int currentPosition;
    private int selectedColor;
    private int unselectedColor;

    public StepIndicator(Context context) {
        this(context, null);
    }
    public StepIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();

        // Radius is half the smaller of the per-step width and the height, less 2 px. Width 300,
        // height 40 and 3 steps give min(100, 40) / 2 - 2 = 18.
        float radius = (float) (Math.min(width / stepCount, height) / 2.0f - 2);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(unselectedColor);
        fill.setStyle(Paint.Style.FILL);

        Paint selectionFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionFill.setColor(selectedColor);
        selectionFill.setStrokeWidth(4);

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(unselectedColor);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        for(int i = 0; i < stepCount; i++) {
            // Steps are spaced width / (stepCount - 1) apart, so at least two steps are assumed.
            // With the numbers above, the circles sit at x 18, 150 and 282, and the first
            // connector runs from 36 to 132.
            int mod = (width / (stepCount - 1));
            int posX;
            if (i == 0) {
                posX = (int)radius;
                canvas.drawLine((posX + radius), height / 2, (width / (stepCount - 1)) - radius, height / 2, linePaint);
            } else if (i > 0 && i < stepCount - 1) {
                posX = i * (width / (stepCount - 1));
                // The end is capped at width - 2 x radius, so a connector stops at the last
                // circle's left edge; for step 1 it runs from 168 to min(264, 282) = 264.
                canvas.drawLine((posX + radius), height / 2, Math.min((width - (int)radius - radius), (((posX + mod) - radius))), height / 2, linePaint);
            } else {
                posX = width - (int) radius;
            }
            int posY = height / 2;

            if (i <= currentPosition) {
                if (currentPosition != stepCount - 1) {
                }
                // Steps are drawn in order, so this selected-colour line from the left edge up to
                // the circle covers the unselected connectors of earlier steps; the circle then
                // covers the line's end.
                canvas.drawLine(0, height / 2, posX - radius, height / 2, selectionFill);

                canvas.drawCircle(posX, posY, radius, selectionFill);
            } else if (i > currentPosition) {
                canvas.drawCircle(posX, posY, radius, fill);
            }
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        stepCount = 3;
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.progressTabIndicator, 0, 0);

        // When an attribute is absent the defaults are 3 steps, position 0, black for unselected
        // and white for selected.
        stepCount = a.getInteger(ResourceIds.Styleable.progressTabIndicator_stepCount, 3);
        currentPosition = a.getInteger(ResourceIds.Styleable.progressTabIndicator_stepCurrentPosition, 0);
        unselectedColor = a.getColor(ResourceIds.Styleable.progressTabIndicator_stepUnselectedColor, Color.BLACK);
        selectedColor = a.getColor(ResourceIds.Styleable.progressTabIndicator_stepSelectedColor, Color.WHITE);
        a.recycle();
    }

    public void setIndicatorCount(int count) {
        this.stepCount = count;
        invalidate();
    }

    public void setCurrentIndicatorPosition(int position) {
        this.currentPosition = position;

        invalidate();
    }

    /**
     * Unlike setCurrentIndicatorPosition, this only stores the value; the view shows it at the
     * next redraw triggered elsewhere.
     */
    public void setmCurrentPosition(int mCurrentPosition) {
        this.currentPosition = mCurrentPosition;
    }

    public void setmIndicatorCount(int mIndicatorCount) {
        this.stepCount = mIndicatorCount;
    }
}
