/*
 * Holds the attribute and view id constants that the custom views in this library use to read XML
 * attributes and to tag child views they create in code. Each Styleable array lists the attribute
 * ids for one view, and each matching Name_attr int is a position within that array, as passed to
 * the TypedArray getters.
 */
package za.co.elrora.androidutils;

public final class ResourceIds {

    /**
     * Every index below is in range for its array: BottomButtonView uses 0 to 11 of its 12
     * entries, TabIndicator uses 0 to 6 of 7, and progressTabIndicator uses 0 to 4 of 5. Adding an
     * attribute means growing the array and giving the new index its position.
     */
    public static final class Styleable {

        public static final int TabIndicator_borderColor = 3;
        public static final int BottomButtonView_bottomButtonViewHeight = 5;
        public static final int progressTabIndicator_stepOffset = 4;
        public static final int TabIndicator_currentPosition = 5;
        public static final int progressTabIndicator_stepCurrentPosition = 3;
        public static final int progressTabIndicator_stepUnselectedColor = 1;
        /**
         * obtainStyledAttributes returns values in this array's order, so reordering the entries
         * silently shifts which value each index constant reads.
         */
        public static final int[] BottomButtonView = {
                2130772092, 2130772093, 2130772094,
                2130772095, 2130772096, 2130772097,
                2130772098, 2130772099, 2130772100,
                2130772101, 2130772102, 2130772103
        };
        public static final int progressTabIndicator_stepCount = 0;
        public static final int TabIndicator_unselectedColor = 1;
        public static final int TabIndicator_borderSize = 4;
        public static final int TabIndicator_offset = 6;
        public static final int TabIndicator_count = 0;
        public static final int TabIndicator_selectedColor = 2;
        public static final int progressTabIndicator_stepSelectedColor = 2;
        public static final int[] TabIndicator = {
                2130772210, 2130772211,
                2130772212, 2130772213, 2130772214,
                2130772215, 2130772216
        };
        public static final int BottomButtonView_isSingleButton = 0;
        public static final int BottomButtonView_rightButtonText = 10;
        public static final int BottomButtonView_leftButtonTextColor = 1;
        public static final int BottomButtonView_LeftButtonTextSize = 4;
        public static final int[] progressTabIndicator = {
                2130772358, 2130772359, 2130772360,
                2130772361, 2130772362
        };
        public static final int BottomButtonView_dividerColor = 7;
        public static final int BottomButtonView_leftButtonBackgroundResource = 6;
        public static final int BottomButtonView_buttonParentBackground = 11;
        public static final int BottomButtonView_leftButtonText = 9;
        public static final int BottomButtonView_RightButtonTextColor = 2;
        public static final int BottomButtonView_RightButtonTextSize = 3;
        public static final int BottomButtonView_dividerWidth = 8;
    }

    /**
     * These ids are given with setId to views built in code, namely the buttons of
     * BottomButtonView and the pager of FragmentSlider, so those views can be found by id.
     */
    public static final class ViewIds {

        public static final int view_pager = R.id.view_pager;
        public static final int right_button_id = R.id.right_button_id;
        public static final int bottom_button_id = R.id.bottom_button_id;
        public static final int left_button_id = R.id.left_button_id;
    }
}
