/*
 * Holds int identifiers as public static final fields grouped into three nested holder classes,
 * Layout, Attr and Id, so other code names a value by group and field, as in Resources.Id.pin0. No
 * method runs here. The only executable code is one static initializer per nested class, which
 * assigns the fields declared without a value when that class is first initialized. Fields given a
 * value at their declaration are compile-time constants, which javac copies into every class that
 * reads them. Fields assigned in a static block are read from this class at run time. Within each
 * nested class all values share one upper half: 0x7f03 in Layout, 0x7f01 in Attr and 0x7f0d in Id.
 */
package za.co.elrora.verification.fragments;

/**
 * Final, and its only members are the three nested classes, so it serves as a namespace. The
 * nested classes are static, so reading Resources.Layout.pin_activity needs no Resources instance.
 */
public final class Resources {
    /**
     * Layout values rise in declaration order from 0x7f030000 to 0x7f030069. The two assigned in
     * the static block fall in order too, between merge_camera_preview_view_finder at 0x7f03003d
     * and support_simple_spinner_dropdown_item at 0x7f03005b.
     */
    public static final class Layout {
        /**
         * Each field initialized at its declaration is a constant variable, so a switch over
         * layout values can use it as a case label. The blank finals otp_fragment and pin_activity
         * are not constant expressions, so they cannot be case labels.
         */
        public static final int abc_action_bar_title_item = 0x7f030000;
        public static final int abc_action_bar_up_container = 0x7f030001;
        public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
        public static final int abc_action_menu_item_layout = 0x7f030003;
        public static final int abc_action_menu_layout = 0x7f030004;
        public static final int abc_action_mode_bar = 0x7f030005;
        public static final int abc_action_mode_close_item_material = 0x7f030006;
        public static final int abc_activity_chooser_view = 0x7f030007;
        public static final int abc_activity_chooser_view_list_item = 0x7f030008;
        /**
         * Numbering jumps here from 0x7f030008 to 0x7f03000b, so adjacent fields do not always
         * differ by one. A value cannot be found by adding an offset to a neighbouring field.
         */
        public static final int abc_expanded_menu_layout = 0x7f03000b;
        public static final int abc_list_menu_item_checkbox = 0x7f03000c;
        public static final int abc_list_menu_item_icon = 0x7f03000d;
        public static final int abc_list_menu_item_layout = 0x7f03000e;
        public static final int abc_list_menu_item_radio = 0x7f03000f;
        public static final int abc_popup_menu_item_layout = 0x7f030010;
        public static final int abc_screen_content_include = 0x7f030011;
        public static final int abc_screen_simple = 0x7f030012;
        public static final int abc_screen_simple_overlay_action_mode = 0x7f030013;
        public static final int abc_screen_toolbar = 0x7f030014;
        public static final int abc_search_dropdown_item_icons_2line = 0x7f030015;
        public static final int abc_search_view = 0x7f030016;
        /**
         * Another jump, from 0x7f030016 on abc_search_view to 0x7f030018, followed by a larger one
         * to 0x7f03003d on the next line.
         */
        public static final int abc_simple_dropdown_hint = 0x7f030018;
        public static final int merge_camera_preview_view_finder = 0x7f03003d;
        /**
         * Declared blank, so javac rejects the class unless the static block assigns this field
         * exactly once. That assignment gives it 0x7f030046.
         */
        public static final int otp_fragment;
        public static final int pin_activity;
        public static final int support_simple_spinner_dropdown_item = 0x7f03005b;
        public static final int transaction_empty_view = 0x7f03005d;
        public static final int transaction_history_fragment = 0x7f03005f;
        public static final int transaction_history_view = 0x7f030060;
        public static final int wicode_activity = 0x7f030069;

        static {
            // Runs once, when Layout is first initialized, for example on the first read of
            // otp_fragment or pin_activity from another class. Reading one of the initialized
            // constants does not trigger this block, because javac inlines those reads.
            otp_fragment = 0x7f030046;
            pin_activity = 0x7f03004d;
        }
    }
    /**
     * Attr values do not follow declaration order. LeftButtonTextSize is 0x7f010080, while the
     * next field, RightButtonTextColor, is 0x7f01007e, so a field's position in the list says
     * nothing about its number.
     */
    public static final class Attr {
        /**
         * Java names are case-sensitive, so LeftButtonTextSize and RightButtonTextSize are
         * separate fields from leftButtonTextColor, leftButtonText and rightButtonText further
         * down. A reference must match the capitalisation exactly, or it reads a different value
         * or fails to compile.
         */
        public static final int LeftButtonTextSize = 0x7f010080;
        public static final int RightButtonTextColor = 0x7f01007e;
        public static final int RightButtonTextSize = 0x7f01007f;
        public static final int actionBarDivider = 0x7f010121;
        public static final int actionBarItemBackground = 0x7f010122;
        public static final int actionBarPopupTheme = 0x7f01011b;
        public static final int actionBarSize = 0x7f010120;
        public static final int actionBarSplitStyle = 0x7f01011d;
        public static final int actionBarStyle = 0x7f01011c;
        public static final int actionBarTabBarStyle = 0x7f010117;
        public static final int actionBarTabStyle = 0x7f010116;
        public static final int actionBarTabTextStyle = 0x7f010118;
        public static final int actionBarTheme = 0x7f01011e;
        public static final int actionBarWidgetTheme = 0x7f01011f;
        public static final int actionButtonStyle = 0x7f01013b;
        public static final int actionDropDownStyle = 0x7f010137;
        public static final int actionLayout = 0x7f0100c8;
        public static final int actionMenuTextAppearance = 0x7f010123;
        public static final int actionMenuTextColor = 0x7f010124;
        public static final int actionModeBackground = 0x7f010127;
        public static final int actionModeCloseButtonStyle = 0x7f010126;
        public static final int actionModeCloseDrawable = 0x7f010129;
        public static final int actionModeCopyDrawable = 0x7f01012b;
        public static final int actionModeCutDrawable = 0x7f01012a;
        public static final int actionModeFindDrawable = 0x7f01012f;
        public static final int actionModePasteDrawable = 0x7f01012c;
        public static final int actionModePopupWindowStyle = 0x7f010131;
        public static final int actionModeSelectAllDrawable = 0x7f01012d;
        public static final int actionModeShareDrawable = 0x7f01012e;
        public static final int actionModeSplitBackground = 0x7f010128;
        public static final int actionModeStyle = 0x7f010125;
        public static final int actionModeWebSearchDrawable = 0x7f010130;
        public static final int actionOverflowButtonStyle = 0x7f010119;
        public static final int actionOverflowMenuStyle = 0x7f01011a;
        public static final int actionProviderClass = 0x7f0100ca;
        public static final int actionViewClass = 0x7f0100c9;
        public static final int activityChooserViewStyle = 0x7f010143;
        public static final int background = 0x7f010061;
        public static final int backgroundSplit = 0x7f010063;
        public static final int backgroundStacked = 0x7f010062;
        public static final int barSize = 0x7f0100ab;
        public static final int borderColor = 0x7f0100f5;
        public static final int borderSize = 0x7f0100f6;
        public static final int bottomButtonViewHeight = 0x7f010081;
        public static final int buttonBarButtonStyle = 0x7f01013d;
        public static final int buttonBarStyle = 0x7f01013c;
        public static final int buttonParentBackground = 0x7f010087;
        public static final int cancel = 0x7f010002;
        public static final int cardBackgroundColor = 0x7f010088;
        public static final int cardCornerRadius = 0x7f010089;
        public static final int cardElevation = 0x7f01008a;
        public static final int cardMaxElevation = 0x7f01008b;
        public static final int cardPreventCornerOverlap = 0x7f01008d;
        public static final int cardUseCompatPadding = 0x7f01008c;
        public static final int card_view_style = 0x7f010003;
        public static final int closeIcon = 0x7f0100dd;
        public static final int closeItemLayout = 0x7f010071;
        public static final int collapseIcon = 0x7f01017d;
        public static final int color = 0x7f0100a5;
        public static final int colorAccent = 0x7f01015d;
        public static final int colorButtonNormal = 0x7f010161;
        public static final int colorControlActivated = 0x7f01015f;
        public static final int colorControlHighlight = 0x7f010160;
        public static final int colorControlNormal = 0x7f01015e;
        public static final int colorPrimary = 0x7f01015b;
        public static final int colorPrimaryDark = 0x7f01015c;
        public static final int colorSwitchThumbNormal = 0x7f010162;
        public static final int commitIcon = 0x7f0100e2;
        public static final int contentInsetEnd = 0x7f01006c;
        public static final int contentInsetLeft = 0x7f01006d;
        public static final int contentInsetRight = 0x7f01006e;
        public static final int contentInsetStart = 0x7f01006b;
        public static final int contentPadding = 0x7f01008e;
        public static final int contentPaddingBottom = 0x7f010092;
        public static final int contentPaddingLeft = 0x7f01008f;
        public static final int contentPaddingRight = 0x7f010090;
        public static final int contentPaddingTop = 0x7f010091;
        public static final int count = 0x7f0100f2;
        public static final int currentPosition = 0x7f0100f7;
        public static final int customNavigationLayout = 0x7f010064;
        public static final int disableChildrenWhenDisabled = 0x7f0100ea;
        public static final int displayOptions = 0x7f01005a;
        public static final int divider = 0x7f010060;
        public static final int dividerColor = 0x7f010083;
        public static final int dividerHorizontal = 0x7f010142;
        public static final int dividerPadding = 0x7f0100b3;
        public static final int dividerVertical = 0x7f010141;
        public static final int dividerWidth = 0x7f010084;
        public static final int drawableSize = 0x7f0100a7;
        public static final int drawerArrowStyle = 0x7f010006;
        public static final int dropDownListViewStyle = 0x7f010153;
        public static final int dropdownListPreferredItemHeight = 0x7f010138;
        public static final int editTextBackground = 0x7f010149;
        public static final int editTextColor = 0x7f010148;
        public static final int elevation = 0x7f01006f;
        public static final int error = 0x7f010007;
        public static final int expandActivityOverflowButtonDrawable = 0x7f010073;
        public static final int gapBetweenBars = 0x7f0100a8;
        public static final int goIcon = 0x7f0100de;
        public static final int height = 0x7f01000a;
        public static final int hideOnContentScroll = 0x7f01006a;
        public static final int homeAsUpIndicator = 0x7f01013a;
        public static final int homeLayout = 0x7f010065;
        /**
         * icon and title exist in both Attr and Id with different values. Attr.icon is 0x7f01005e
         * and Id.icon is 0x7f0d004e, while Attr.title is 0x7f010049 and Id.title is 0x7f0d004f, so
         * the nested class name decides which one is read.
         */
        public static final int icon = 0x7f01005e;
        public static final int iconifiedByDefault = 0x7f0100da;
        public static final int indeterminateProgressStyle = 0x7f010067;
        public static final int initialActivityCount = 0x7f010072;
        public static final int isLightTheme = 0x7f01000f;
        public static final int isSingleButton = 0x7f01007c;
        public static final int itemPadding = 0x7f010069;
        public static final int layout = 0x7f0100d9;
        public static final int leftButtonBackgroundResource = 0x7f010082;
        public static final int leftButtonText = 0x7f010085;
        public static final int leftButtonTextColor = 0x7f01007d;
        public static final int listChoiceBackgroundIndicator = 0x7f01015a;
        public static final int listPopupWindowStyle = 0x7f010154;
        public static final int listPreferredItemHeight = 0x7f01014e;
        public static final int listPreferredItemHeightLarge = 0x7f010150;
        public static final int listPreferredItemHeightSmall = 0x7f01014f;
        public static final int listPreferredItemPaddingLeft = 0x7f010151;
        public static final int listPreferredItemPaddingRight = 0x7f010152;
        public static final int logo = 0x7f01005f;
        public static final int maxButtonHeight = 0x7f01017c;
        public static final int measureWithLargestChild = 0x7f0100b1;
        public static final int mercantile_logo = 0x7f01001f;
        public static final int middleBarArrowSize = 0x7f0100aa;
        public static final int navigationContentDescription = 0x7f010180;
        public static final int navigationIcon = 0x7f01017f;
        public static final int navigationMode = 0x7f010059;
        public static final int offset = 0x7f0100f8;
        public static final int otp_edit_text_style = 0x7f010021;
        /**
         * otp_fragment_info and otp_fragment_title also exist in Id, at 0x7f0d00e2 and 0x7f0d00e0.
         * If a class uses static on-demand imports of both Attr and Id, an unqualified use of
         * either name is an ambiguous reference and does not compile.
         */
        public static final int otp_fragment_info = 0x7f010022;
        public static final int otp_fragment_title = 0x7f010023;
        public static final int otp_resend_style = 0x7f010024;
        public static final int overlapAnchor = 0x7f0100d1;
        public static final int paddingEnd = 0x7f010182;
        public static final int paddingStart = 0x7f010181;
        public static final int panelBackground = 0x7f010157;
        public static final int panelMenuListTheme = 0x7f010159;
        public static final int panelMenuListWidth = 0x7f010158;
        /**
         * pin_0 through pin_9 run consecutively from 0x7f010026 to 0x7f01002f, so pin_0 + 7 equals
         * pin_7 at 0x7f01002d. The Id digit fields do not keep this order, since pin0 there comes
         * after pin9.
         */
        public static final int pin_0 = 0x7f010026;
        public static final int pin_1 = 0x7f010027;
        public static final int pin_2 = 0x7f010028;
        public static final int pin_3 = 0x7f010029;
        public static final int pin_4 = 0x7f01002a;
        public static final int pin_5 = 0x7f01002b;
        public static final int pin_6 = 0x7f01002c;
        public static final int pin_7 = 0x7f01002d;
        public static final int pin_8 = 0x7f01002e;
        public static final int pin_9 = 0x7f01002f;
        public static final int pin_button_background = 0x7f010030;
        public static final int pin_circle_1 = 0x7f010031;
        public static final int pin_circle_2 = 0x7f010032;
        public static final int pin_circle_3 = 0x7f010033;
        public static final int pin_circle_4 = 0x7f010034;
        public static final int pin_hint = 0x7f010035;
        /**
         * Assigned 0x7f010036 in the static block. Together with pin_unselected_image at
         * 0x7f010037, it fills the run from pin_hint at 0x7f010035 to place_holder_image at
         * 0x7f010038 without a gap. As a result, every value from 0x7f010026 to 0x7f010038 belongs
         * to a pin field or to place_holder_image.
         */
        public static final int pin_selected_image;
        public static final int pin_unselected_image;
        public static final int place_holder_image = 0x7f010038;
        public static final int popupMenuStyle = 0x7f010146;
        public static final int popupPromptView = 0x7f0100e9;
        public static final int popupTheme = 0x7f010070;
        public static final int popupWindowStyle = 0x7f010147;
        public static final int preserveIconSpacing = 0x7f0100cb;
        public static final int progressBarPadding = 0x7f010068;
        public static final int progressBarStyle = 0x7f010066;
        public static final int prompt = 0x7f0100e7;
        public static final int qr_code_error = 0x7f010039;
        public static final int queryBackground = 0x7f0100e4;
        public static final int queryHint = 0x7f0100db;
        public static final int retry = 0x7f010042;
        public static final int rewards_earned = 0x7f010043;
        public static final int rightButtonText = 0x7f010086;
        public static final int searchIcon = 0x7f0100df;
        public static final int searchViewStyle = 0x7f01014d;
        public static final int selectableItemBackground = 0x7f01013e;
        public static final int selectableItemBackgroundBorderless = 0x7f01013f;
        public static final int selectedColor = 0x7f0100f4;
        public static final int showAsAction = 0x7f0100c7;
        public static final int showDividers = 0x7f0100b2;
        public static final int showText = 0x7f0100f1;
        /**
         * Blank here, and given 0x7f010046 in the static block. Because it is not a compile-time
         * constant, a class that reads it keeps a field reference and sees a changed value without
         * being recompiled. The initialized fields around it, by contrast, are copied into their
         * readers at compile time.
         */
        public static final int sign_up_button;
        public static final int spinBars = 0x7f0100a6;
        public static final int spinnerDropDownItemStyle = 0x7f010139;
        public static final int spinnerMode = 0x7f0100e8;
        public static final int spinnerStyle = 0x7f010173;
        public static final int splitTrack = 0x7f0100f0;
        public static final int state_above_anchor = 0x7f0100d2;
        /**
         * The step-prefixed fields, 0x7f010186 to 0x7f01018a, are distinct values from the
         * similarly named count, unselectedColor, selectedColor, currentPosition and offset, which
         * lie between 0x7f0100f2 and 0x7f0100f8. Using one in place of the other reads a different
         * number with no compile error.
         */
        public static final int stepCount = 0x7f010186;
        public static final int stepCurrentPosition = 0x7f010189;
        public static final int stepOffset = 0x7f01018a;
        public static final int stepSelectedColor = 0x7f010188;
        public static final int stepUnselectedColor = 0x7f010187;
        public static final int submitBackground = 0x7f0100e5;
        public static final int subtitle = 0x7f01005b;
        public static final int subtitleTextAppearance = 0x7f010176;
        public static final int subtitleTextStyle = 0x7f01005d;
        public static final int suggestionRowLayout = 0x7f0100e3;
        public static final int switchMinWidth = 0x7f0100ee;
        public static final int switchPadding = 0x7f0100ef;
        public static final int switchStyle = 0x7f010174;
        public static final int switchTextAppearance = 0x7f0100ed;
        public static final int textAllCaps = 0x7f01007b;
        public static final int textAppearanceLargePopupMenu = 0x7f010132;
        public static final int textAppearanceListItem = 0x7f010155;
        public static final int textAppearanceListItemSmall = 0x7f010156;
        public static final int textAppearanceSearchResultSubtitle = 0x7f01014b;
        public static final int textAppearanceSearchResultTitle = 0x7f01014a;
        public static final int textAppearanceSmallPopupMenu = 0x7f010133;
        public static final int textColorSearchUrl = 0x7f01014c;
        public static final int theme = 0x7f010183;
        public static final int thickness = 0x7f0100ac;
        public static final int thumbTextPadding = 0x7f0100ec;
        public static final int title = 0x7f010049;
        public static final int titleMarginBottom = 0x7f01017b;
        public static final int titleMarginEnd = 0x7f010179;
        public static final int titleMarginStart = 0x7f010178;
        public static final int titleMarginTop = 0x7f01017a;
        public static final int titleMargins = 0x7f010177;
        public static final int titleTextAppearance = 0x7f010175;
        public static final int titleTextStyle = 0x7f01005c;
        public static final int toolbarNavigationButtonStyle = 0x7f010145;
        public static final int toolbarStyle = 0x7f010144;
        public static final int topBottomBarArrowSize = 0x7f0100a9;
        public static final int track = 0x7f0100eb;
        /**
         * transaction_empty and transaction_loading are Attr values in the 0x7f01 range.
         * Layout.transaction_empty_view, at 0x7f03005d, is a separate number in another range.
         */
        public static final int transaction_empty = 0x7f01004a;
        public static final int transaction_loading = 0x7f01004b;
        public static final int unexpected_error = 0x7f01004c;
        public static final int unselectedColor = 0x7f0100f3;
        public static final int voiceIcon = 0x7f0100e1;
        public static final int wicode_alternative = 0x7f010055;
        public static final int wicode_background = 0x7f010056;
        public static final int wicode_instruction = 0x7f010057;
        public static final int wicode_loading_message = 0x7f010058;
        /**
         * The window fields are not in numeric order either: windowFixedWidthMajor is 0x7f010110,
         * while windowFixedHeightMajor, declared after it, is 0x7f010113.
         */
        public static final int windowActionBar = 0x7f01010c;
        public static final int windowActionBarOverlay = 0x7f01010e;
        public static final int windowActionModeOverlay = 0x7f01010f;
        public static final int windowFixedHeightMajor = 0x7f010113;
        public static final int windowFixedHeightMinor = 0x7f010111;
        public static final int windowFixedWidthMajor = 0x7f010110;
        public static final int windowFixedWidthMinor = 0x7f010112;

        static {
            // Assigns the Attr blank finals. Each must be assigned exactly once in this block:
            // deleting a line stops compilation, and a second assignment to the same field is also
            // a compile error.
            pin_selected_image = 0x7f010036;
            pin_unselected_image = 0x7f010037;
            sign_up_button = 0x7f010046;
        }
    }
    /**
     * Id declares the blank finals for every pin field and for every otp field except
     * otp_card_view_id, and assigns them all in the static block. Every other Id field is a
     * compile-time constant.
     */
    public static final class Id {
        /**
         * Id values do not follow declaration order. action_bar is 0x7f0d0063, but the next field,
         * action_bar_activity_content, is 0x7f0d0000, the lowest Id value.
         */
        public static final int action_bar = 0x7f0d0063;
        public static final int action_bar_activity_content = 0x7f0d0000;
        public static final int action_bar_container = 0x7f0d0062;
        public static final int action_bar_root = 0x7f0d005e;
        public static final int action_bar_spinner = 0x7f0d0001;
        public static final int action_bar_subtitle = 0x7f0d0047;
        public static final int action_bar_title = 0x7f0d0046;
        public static final int action_context_bar = 0x7f0d0064;
        public static final int action_menu_divider = 0x7f0d0002;
        public static final int action_menu_presenter = 0x7f0d0003;
        public static final int action_mode_bar = 0x7f0d0060;
        public static final int action_mode_bar_stub = 0x7f0d005f;
        public static final int action_mode_close_button = 0x7f0d0048;
        public static final int activity_chooser_view_content = 0x7f0d0049;
        public static final int always = 0x7f0d0037;
        public static final int beginning = 0x7f0d0030;
        public static final int bottom = 0x7f0d0021;
        public static final int bottom_button_id = 0x7f0d0004;
        public static final int camera_preview = 0x7f0d00d3;
        public static final int checkbox = 0x7f0d005b;
        public static final int collapseActionView = 0x7f0d0038;
        public static final int decor_content_parent = 0x7f0d0061;
        public static final int default_activity_button = 0x7f0d004c;
        public static final int dialog = 0x7f0d003c;
        public static final int disableHome = 0x7f0d0014;
        public static final int dropdown = 0x7f0d003d;
        public static final int edit_query = 0x7f0d0065;
        public static final int end = 0x7f0d0027;
        public static final int expand_activities_button = 0x7f0d004a;
        public static final int expanded_menu = 0x7f0d005a;
        public static final int home = 0x7f0d0005;
        public static final int homeAsUp = 0x7f0d0015;
        public static final int icon = 0x7f0d004e;
        public static final int ifRoom = 0x7f0d0039;
        public static final int image = 0x7f0d004b;
        public static final int left_button_id = 0x7f0d0007;
        public static final int listMode = 0x7f0d0011;
        public static final int list_item = 0x7f0d004d;
        public static final int middle = 0x7f0d0031;
        public static final int never = 0x7f0d003a;
        public static final int none = 0x7f0d0016;
        public static final int normal = 0x7f0d0012;
        /**
         * The only otp field in Id with a declared value, 0x7f0d00e1. The blank otp fields
         * assigned below sit on either side of it, from otp_fragment_title at 0x7f0d00e0 to
         * otp_fragment_progress at 0x7f0d00e6, with no gaps.
         */
        public static final int otp_card_view_id = 0x7f0d00e1;
        public static final int otp_edit_text;
        public static final int otp_fragment_action;
        public static final int otp_fragment_info;
        public static final int otp_fragment_progress;
        public static final int otp_fragment_title;
        public static final int otp_resend_link;
        /**
         * The digit ids are not in digit order. pin1 to pin9 take 0x7f0d0104 to 0x7f0d010c,
         * pin_delete takes 0x7f0d010d and pin0 takes 0x7f0d010e. So pin1 + 3 gives pin4, but pin0
         * + 1 does not give pin1.
         */
        public static final int pin0;
        public static final int pin1;
        public static final int pin2;
        public static final int pin3;
        public static final int pin4;
        public static final int pin5;
        public static final int pin6;
        public static final int pin7;
        public static final int pin8;
        public static final int pin9;
        public static final int pin_delete;
        public static final int pin_fragment_hint;
        /**
         * pin_fragment_hint at 0x7f0d00ff is followed by pin_image_1 to pin_image_4 at 0x7f0d0100
         * to 0x7f0d0103, and then by pin1. The pin values therefore form one unbroken block from
         * 0x7f0d00ff to 0x7f0d010e.
         */
        public static final int pin_image_1;
        public static final int pin_image_2;
        public static final int pin_image_3;
        public static final int pin_image_4;
        public static final int progress_circular = 0x7f0d000a;
        public static final int progress_horizontal = 0x7f0d000b;
        public static final int radio = 0x7f0d005d;
        public static final int right_button_id = 0x7f0d000c;
        public static final int search_badge = 0x7f0d0067;
        public static final int search_bar = 0x7f0d0066;
        public static final int search_button = 0x7f0d0068;
        public static final int search_close_btn = 0x7f0d006d;
        public static final int search_edit_frame = 0x7f0d0069;
        public static final int search_go_btn = 0x7f0d006f;
        public static final int search_mag_icon = 0x7f0d006a;
        public static final int search_plate = 0x7f0d006b;
        public static final int search_src_text = 0x7f0d006c;
        public static final int search_voice_btn = 0x7f0d0070;
        public static final int shortcut = 0x7f0d005c;
        public static final int showCustom = 0x7f0d0017;
        public static final int showHome = 0x7f0d0018;
        public static final int showTitle = 0x7f0d0019;
        public static final int split_action_bar = 0x7f0d000d;
        public static final int submit_area = 0x7f0d006e;
        public static final int tabMode = 0x7f0d0013;
        public static final int title = 0x7f0d004f;
        public static final int top = 0x7f0d002e;
        /**
         * The transaction_history ids run from 0x7f0d012a to 0x7f0d012f. Numerically, swipe comes
         * before list, and the view fields go icon, amount, name, date, which differs from the
         * order they are declared in here.
         */
        public static final int transaction_history_list = 0x7f0d012b;
        public static final int transaction_history_swipe = 0x7f0d012a;
        public static final int transaction_history_view_amount = 0x7f0d012d;
        public static final int transaction_history_view_date = 0x7f0d012f;
        public static final int transaction_history_view_icon = 0x7f0d012c;
        public static final int transaction_history_view_name = 0x7f0d012e;
        public static final int up = 0x7f0d000e;
        public static final int useLogo = 0x7f0d001a;
        public static final int view_finder_view = 0x7f0d00d4;
        public static final int view_pager = 0x7f0d0010;
        /**
         * wicode_qr and wicode_qr_text are adjacent, at 0x7f0d0142 and 0x7f0d0143, the highest Id
         * values declared.
         */
        public static final int wicode_qr = 0x7f0d0142;
        public static final int wicode_qr_text = 0x7f0d0143;
        public static final int withText = 0x7f0d003b;
        public static final int wrap_content = 0x7f0d0040;

        static {
            // No assignment here reads another field, so these lines can be reordered without
            // effect. The first read of one of these fields from another class triggers this
            // block, whereas reading an initialized Id constant does not.
            otp_edit_text = 0x7f0d00e3;
            otp_fragment_action = 0x7f0d00e5;
            otp_fragment_info = 0x7f0d00e2;
            otp_fragment_progress = 0x7f0d00e6;
            otp_fragment_title = 0x7f0d00e0;
            otp_resend_link = 0x7f0d00e4;
            // pin0 gets the largest value in the pin group, one past pin_delete, rather than the
            // slot before pin1.
            pin0 = 0x7f0d010e;
            pin1 = 0x7f0d0104;
            pin2 = 0x7f0d0105;
            pin3 = 0x7f0d0106;
            pin4 = 0x7f0d0107;
            pin5 = 0x7f0d0108;
            pin6 = 0x7f0d0109;
            pin7 = 0x7f0d010a;
            pin8 = 0x7f0d010b;
            pin9 = 0x7f0d010c;
            pin_delete = 0x7f0d010d;
            pin_fragment_hint = 0x7f0d00ff;
            pin_image_1 = 0x7f0d0100;
            pin_image_2 = 0x7f0d0101;
            pin_image_3 = 0x7f0d0102;
            pin_image_4 = 0x7f0d0103;
        }
    }
}
