/*
 * Copies resource ids from the R of this package into nested classes grouped by resource kind, so
 * that other code can name them through MainResources. Each field holds the same value as the R
 * field with the same name. Adding a resource does not add it here: a new id has to be copied in
 * by hand, and renaming or deleting a resource breaks the build at its line here.
 */
package com.youzan.meiye.main;

/**
 * Resource ids of the main module (home menu and settings), taken from its R.
 */
public final class MainResources {
    /**
     * String resource ids. These are ints that must be resolved through getString, not the texts
     * themselves.
     */
    public static final class Strings {
        public static final int update_title = R.string.update_title;
        public static final int update_self_pos = R.string.update_self_pos;
        public static final int update_content = R.string.update_content;
        public static final int positive = R.string.positive;
        public static final int cancel = R.string.cancel;
        public static final int app_name = R.string.app_name;
        public static final int pos_app_name = R.string.pos_app_name;
        public static final int settings = R.string.settings;
        public static final int tip = R.string.tip;
        public static final int logout_tip = R.string.logout_tip;
        public static final int new_version_hint = R.string.new_version_hint;
        public static final int no_new_version = R.string.no_new_version;
        public static final int cashier_resign_success = R.string.cashier_resign_success;
        public static final int cashier_resign_failed = R.string.cashier_resign_failed;
    }

    /**
     * Layout ids, copied from R.layout under the same names.
     */
    public static final class Layouts {
        public static final int main_activity_main = R.layout.main_activity_main;
        public static final int main_activity_setting = R.layout.main_activity_setting;
        public static final int main_layout_item_h = R.layout.main_layout_item_h;
        public static final int main_layout_item_v = R.layout.main_layout_item_v;
    }

    /**
     * View ids copied from R.id. findViewById returns null for any of them when the current view
     * tree has no view with that id.
     */
    public static final class Ids {
        public static final int main_menu_pay = R.id.main_menu_pay;
        public static final int main_menu_order = R.id.main_menu_order;
        public static final int main_menu_setting = R.id.main_menu_setting;
        public static final int main_menu_recharge = R.id.main_menu_recharge;
        public static final int main_menu_banka = R.id.main_menu_banka;
        public static final int dept_item = R.id.dept_item;
        public static final int account_item = R.id.account_item;
        public static final int resign_item = R.id.resign_item;
        public static final int resign_item_split_line = R.id.resign_item_split_line;
        public static final int version_item = R.id.version_item;
        public static final int log_upload_item = R.id.log_upload_item;
        public static final int logout_item = R.id.logout_item;
        public static final int icon_iv = R.id.icon_iv;
        public static final int title_tv = R.id.title_tv;
        public static final int dot_iv = R.id.dot_iv;
        public static final int sub_title_tv = R.id.sub_title_tv;
    }

    /**
     * Animation resource ids, copied from R.anim.
     */
    public static final class Anims {
        public static final int shrink_fade_in = R.anim.shrink_fade_in;
        public static final int shrink_fade_out = R.anim.shrink_fade_out;
    }

    /**
     * ic_mark is also copied by OrderResource.OrderDrawable, which takes it from the app's R
     * instead.
     */
    public static final class Drawables {
        public static final int ripple_number_input_text_view = R.drawable.ripple_number_input_text_view;
        public static final int ic_mark = R.drawable.ic_mark;
    }

    /**
     * The styleable array for MainMenuItem, plus the position of each attribute within it, which
     * is how a TypedArray from obtainStyledAttributes is indexed.
     */
    public static final class Styleables {
        /**
         * This is the same array object as R.styleable.MainMenuItem, not a copy, so changing its
         * elements would change R's array too.
         */
        public static final int[] MainMenuItem = R.styleable.MainMenuItem;
        /**
         * Each index below is a position in the MainMenuItem array; the icon, for example, is read
         * from the TypedArray at index MainMenuItem_menuItemIcon.
         */
        public static final int MainMenuItem_menuItemIcon = R.styleable.MainMenuItem_menuItemIcon;
        public static final int MainMenuItem_menuItemTitle = R.styleable.MainMenuItem_menuItemTitle;
        public static final int MainMenuItem_menuItemSubTitle = R.styleable.MainMenuItem_menuItemSubTitle;
        public static final int MainMenuItem_menuItemDotNum = R.styleable.MainMenuItem_menuItemDotNum;
        public static final int MainMenuItem_menuItemIsMatch = R.styleable.MainMenuItem_menuItemIsMatch;
    }
}
