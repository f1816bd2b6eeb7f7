/*
 * A horizontal button bar built entirely in code from styled attributes. It holds either one left
 * button filling the width, or left and right buttons of equal weight split by a 1 dp divider. The
 * constructor reads the attributes once and recycles them; after that, the setters only forward
 * text and click listeners to the buttons it created. In single-button mode rightButton and
 * divider are never created and stay null.
 */
package za.co.elrora.androidutils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import za.co.elrora.androidutils.DimensionUtils;
import za.co.elrora.androidutils.ResourceIds;

public class BottomButtonView extends LinearLayout {

    Button leftButton;
    Button rightButton;
    ImageView divider;
    private boolean singleButton;

    public BottomButtonView(Context context) {
        this(context, null);
    }

    public BottomButtonView(Context context, AttributeSet attrs) {
        // Defaults to the platform button bar style, so the bar takes the theme's look when no
        // style is given.
        this(context, attrs, android.R.attr.buttonBarStyle);
    }

    public BottomButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                ResourceIds.Styleable.BottomButtonView,
                defStyleAttr, 0);

        try {
            //left button
            leftButton = new Button(context, null, android.R.attr.buttonBarButtonStyle);
            LayoutParams buttonLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Height is read as a raw integer in pixels, falling back to 48 dp converted to
            // pixels; this replaces the MATCH_PARENT height set just above.
            buttonLayout.height = a.getInt(ResourceIds.Styleable.BottomButtonView_bottomButtonViewHeight, DimensionUtils.dpToPx(48));
            leftButton.setId(ResourceIds.ViewIds.left_button_id);
            leftButton.setLayoutParams(buttonLayout);
            leftButton.setText(a.getString(ResourceIds.Styleable.BottomButtonView_leftButtonText));
            singleButton = a.getBoolean(ResourceIds.Styleable.BottomButtonView_isSingleButton, false);

            if (singleButton) {
                // the left button should occupy the whole width
                addView(leftButton);
                // Setting the weight after addView still applies, since the button holds this same
                // LayoutParams object.
                buttonLayout.weight = 1;
            } else {
                //the left and right button, each ocuping half the width
                buttonLayout.weight = 1;

                //right button
                LayoutParams dividerLayout;
                LayoutParams rightButtonlayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                rightButtonlayout.height = a.getInt(ResourceIds.Styleable.BottomButtonView_bottomButtonViewHeight, DimensionUtils.dpToPx(48));
                rightButton = new Button(context, null, android.R.attr.buttonBarButtonStyle);
                rightButton.setId(ResourceIds.ViewIds.right_button_id);
                rightButton.setLayoutParams(rightButtonlayout);
                rightButton.setText(a.getString(ResourceIds.Styleable.BottomButtonView_rightButtonText));
                // Weights of 1 on both buttons split the width left over after the 1 dp divider,
                // giving each button half.
                rightButtonlayout.weight = 1;

                //divider
                divider = new ImageView(context, null);
                dividerLayout = new LayoutParams(DimensionUtils.dpToPx(1), LayoutParams.MATCH_PARENT);
                divider.setLayoutParams(dividerLayout);
                // The dividerColor attribute is read as a drawable, so a colour value becomes a
                // solid fill; the 4 dp top and bottom padding shortens the visible line.
                divider.setImageDrawable(a.getDrawable(ResourceIds.Styleable.BottomButtonView_dividerColor));
                divider.setPadding(0, DimensionUtils.dpToPx(4), 0, DimensionUtils.dpToPx(4));

                addView(leftButton);
                addView(divider);
                addView(rightButton);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if building the children throws.
            a.recycle();
        }
    }


    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setLeftButtonOnClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonOnClickListener(OnClickListener listener) {
        if (rightButton != null) {
            rightButton.setOnClickListener(listener);
        }
    }
}
