/*
 * Fixed integer resource ids passed to setContentView and findViewById. Each value must match the
 * id the build assigns to the layout or view of that name, or findViewById returns null.
 */
package za.co.elrora.profileutils.lib;

public final class ResourceIds {

    public static final class Id {

        public static final int image_edit_view = 2131558592;
        public static final int button_wrapper = 2131558591;
        public static final int left_button_id = 2131558407;
        public static final int bottom_button_id = 2131558404;
        public static final int right_button_id = 2131558412;
        public static final int cancel = 2131558593;
        public static final int save = 2131558594;
        public static final int view_pager = 2131558416;
    }

    public static final class Layout {

        public static final int image_edit_activity = 2130903094;
    }
}
