/*
 * Reads the count, position, offset, colours and border width from XML attributes when the view is
 * built; each setter then changes one value and invalidates the view so onDraw paints again.
 * Drawing splits the width into count equal cells, paints an unselected dot with an optional
 * border in each, then paints the selected dot over them.
 */
package za.co.elrora.androidutils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import za.co.elrora.androidutils.DimensionUtils;
import za.co.elrora.androidutils.ResourceIds;

/**
 * Row of count bordered dots spread evenly across the view; one dot in selectedColor sits at
 * currentPosition plus offset, so it slides between dots while a pager is dragged.
 */
public class TabIndicator extends View {

    private int count;
    private int currentPosition;
    private float offset;
    private int selectedColor;
    private int unselectedColor;
    private int borderColor;
    private int borderSize;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing to show until the count is known.
        if (count <= 0) {
            return;
        }

        float cellWidth = getWidth() / (float) count;
        // The border stroke is centred on the circle's edge, so taking borderSize off the
        // half-size keeps it inside the cell. For example, with width 300, count 3, height 40 and
        // a 3px border: cellWidth 100, radius min(100, 40) / 2 - 3 = 17.
        float radius = Math.min(cellWidth, getHeight()) / 2.0f - borderSize;
        float centreY = getHeight() / 2.0f;

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(unselectedColor);

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(borderSize);
        border.setColor(borderColor);

        for (int i = 0; i < count; i++) {
            float centreX = cellWidth * i + cellWidth / 2;
            canvas.drawCircle(centreX, centreY, radius, fill);
            // A zero border width would still draw a hairline stroke, so the border is skipped
            // then.
            if (borderSize > 0) {
                canvas.drawCircle(centreX, centreY, radius, border);
            }
        }

        fill.setColor(selectedColor);
        // Drawn after the loop so it covers the unselected dot beneath, without a border. With
        // cellWidth 100, position 1 and offset 0.5 the centre is 100 * 1.5 + 50 = 200, halfway
        // between the dots at 150 and 250.
        canvas.drawCircle(cellWidth * (currentPosition + offset) + cellWidth / 2, centreY, radius, fill);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.TabIndicator, 0, 0);

        count = a.getInteger(ResourceIds.Styleable.TabIndicator_count, 0);
        unselectedColor = a.getColor(ResourceIds.Styleable.TabIndicator_unselectedColor, Color.GRAY);
        selectedColor = a.getColor(ResourceIds.Styleable.TabIndicator_selectedColor, Color.WHITE);
        borderColor = a.getColor(ResourceIds.Styleable.TabIndicator_borderColor, Color.DKGRAY);
        // The default is 1dp converted to pixels with the system density.
        borderSize = a.getDimensionPixelSize(ResourceIds.Styleable.TabIndicator_borderSize, DimensionUtils.dpToPx(1));
        currentPosition = a.getInteger(ResourceIds.Styleable.TabIndicator_currentPosition, 0);
        offset = a.getFloat(ResourceIds.Styleable.TabIndicator_offset, 0);
        // The TypedArray must be recycled once every attribute has been read.
        a.recycle();
    }

    public void setIndicatorCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCurrentIndicatorPosition(int position) {
        this.currentPosition = position;
        invalidate();
    }

    /**
     * Fraction of the way from currentPosition to the next dot, 0 up to 1.
     */
    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }
}
