/*
 * Gives the member search screen's layout, view and string ids under short nested classes. Each id
 * is copied from the common module's R, which is imported above, rather than from an R in the
 * member package.
 */
package com.youzan.meiye.member;

import com.youzan.meiye.common.R;

/**
 * Resource ids of the member screens, taken from the generated R.
 */
public final class MemberResources {
    /**
     * Layout ids for the search screen and its list rows.
     */
    public static final class Layouts {
        public static final int member_activity_search = R.layout.member_activity_search;
        public static final int member_layout_search_item = R.layout.member_layout_search_item;
    }

    public static final class Ids {
        /**
         * View ids. findViewById returns null for any of them when the current view tree lacks it.
         */
        public static final int content_container = R.id.content_container;
        public static final int member_avatar_iv = R.id.member_avatar_iv;
        public static final int member_name_tv = R.id.member_name_tv;
        public static final int member_mobile_tv = R.id.member_mobile_tv;
        public static final int member_no_tv = R.id.member_no_tv;
    }

    /**
     * no_data_flag and order_detail_member_no_title also appear in OrderResource, which reads them
     * from the app's R instead of the common one.
     */
    public static final class Strings {
        public static final int member_search_hint = R.string.member_search_hint;
        public static final int order_detail_member_no_title = R.string.order_detail_member_no_title;
        public static final int no_data_flag = R.string.no_data_flag;
        public static final int no_data_member = R.string.no_data_member;
    }
}
