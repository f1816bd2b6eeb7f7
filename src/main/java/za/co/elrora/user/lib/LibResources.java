/*
 * Holds fixed int ids, grouped by kind, that the library passes to Android resource calls:
 * LayoutIds to setContentView, WidgetIds to findViewById, and AttrIds to a theme colour lookup.
 * Because the values are literals, each must match the id of the resource with the same name in
 * the app, or a lookup finds the wrong resource or none.
 */
package za.co.elrora.user.lib;

/**
 * Only its nested holder classes are used; it has no members of its own.
 */
public final class LibResources {

    /**
     * Theme attribute ids; the login screen reads only the two colour ids, through
     * DimensionUtils.getThemeColor.
     */
    public static final class AttrIds {

        public static final int call_centre = 0x7f010000;

        public static final int call_centre_background = 0x7f010001;

        public static final int cancel = 0x7f010002;

        public static final int check_email = 0x7f010004;

        public static final int confirm_pin = 0x7f010005;

        public static final int error = 0x7f010007;

        /**
         * Colour attribute applied to the shared message view when a login fails.
         */
        public static final int error_color = 0x7f010008;

        public static final int forgot_password_action = 0x7f010009;

        /**
         * Colour attribute applied to the same view for progress and slow-login messages.
         */
        public static final int info_color = 0x7f01000e;

        public static final int login_button_background = 0x7f010010;

        public static final int login_button_divider_style = 0x7f010011;

        public static final int login_button_progress_style = 0x7f010012;

        public static final int login_button_style = 0x7f010013;

        public static final int login_button_text_color = 0x7f010014;

        public static final int login_button_wrapper_style = 0x7f010015;

        public static final int login_field_margin = 0x7f010016;

        public static final int login_field_padding = 0x7f010017;

        public static final int login_field_wrapper_style = 0x7f010018;

        public static final int login_forgot_password_style = 0x7f010019;

        public static final int login_info_style = 0x7f01001a;

        public static final int login_password_style = 0x7f01001b;

        public static final int login_register_button_style = 0x7f01001c;

        public static final int login_username_hint = 0x7f01001d;

        public static final int login_username_style = 0x7f01001e;

        public static final int ok = 0x7f010020;

        public static final int password_match = 0x7f010025;

        public static final int register_action = 0x7f01003a;

        public static final int register_email = 0x7f01003b;

        public static final int register_first_name = 0x7f01003c;

        public static final int register_id_number = 0x7f01003d;

        public static final int register_last_name = 0x7f01003e;

        public static final int register_mobile_number = 0x7f01003f;

        public static final int registering = 0x7f010040;

        public static final int resetting_pin = 0x7f010041;

        public static final int retry = 0x7f010042;

        public static final int select_pin = 0x7f010044;

        public static final int settings_call_centre = 0x7f010045;

        public static final int success = 0x7f010047;

        public static final int terms_and_conditions_background = 0x7f010048;

        public static final int unexpected_error = 0x7f01004c;

        public static final int validation_length_10 = 0x7f01004d;

        public static final int validation_length_13 = 0x7f01004e;

        public static final int validation_length_20 = 0x7f01004f;

        public static final int validation_name = 0x7f010050;

        public static final int validation_numeric = 0x7f010051;

        public static final int validation_required = 0x7f010052;

        public static final int validation_valid_email = 0x7f010053;

        public static final int verify_email = 0x7f010054;

        public static final int cardBackgroundColor = 0x7f010088;

        public static final int cardCornerRadius = 0x7f010089;

        public static final int cardElevation = 0x7f01008a;

        public static final int cardMaxElevation = 0x7f01008b;

        public static final int cardUseCompatPadding = 0x7f01008c;

        public static final int cardPreventCornerOverlap = 0x7f01008d;

        public static final int contentPadding = 0x7f01008e;

        public static final int contentPaddingLeft = 0x7f01008f;

        public static final int contentPaddingRight = 0x7f010090;

        public static final int contentPaddingTop = 0x7f010091;

        public static final int contentPaddingBottom = 0x7f010092;
    }

    /**
     * View ids looked up with findViewById; an id that no view in the inflated layout carries
     * gives null, and the login screen would then fail on its first use.
     */
    public static final class WidgetIds {

        public static final int forgot_password_action = 0x7f0d0092;

        public static final int forgot_password_username = 0x7f0d0094;

        public static final int login_identifier = 0x7f0d0008;

        public static final int login_password = 0x7f0d0009;

        public static final int login_divider = 0x7f0d00d0;

        public static final int login_buttons = 0x7f0d00cc;

        /**
         * One text view shows both errors and progress messages, so it is never used for both at
         * once.
         */
        public static final int login_error = 0x7f0d00cd;

        public static final int login_forgot_password_link = 0x7f0d00ce;

        public static final int login_register_action = 0x7f0d00cf;

        /**
         * Its label is blanked and restored around each login.
         */
        public static final int login_action = 0x7f0d00d1;

        /**
         * Shown only while a login request is running.
         */
        public static final int login_action_progress = 0x7f0d00d2;

        public static final int login_field_wrapper = 0x7f0d0093;
    }

    /**
     * Layout ids passed to setContentView.
     */
    public static final class LayoutIds {

        public static final int forgot_password_activity = 0x7f03002b;

        public static final int login_activity = 0x7f03003b;

        public static final int register_activity = 0x7f030050;
    }

}
