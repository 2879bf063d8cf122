/*
 * Gathers the order screens' string, view, layout, drawable and color ids from the app's R,
 * imported above, into nested classes named by resource kind, so that those screens refer to
 * OrderResource rather than to R directly. Every field is a plain copy of the R field with the
 * same name, and within each class the entries run in alphabetical order. Adding, renaming or
 * deleting a resource means changing the matching line here as well; otherwise the build fails on
 * the missing R field. Names that also appear in MainResources or MemberResources come from a
 * different R class here.
 */
package com.youzan.meiye.order;

import com.youzan.meiye.R;

/**
 * The order screens' resources, by the names they use, taken from the app's R.
 */
public final class OrderResource {
    /**
     * String resource ids. These are ints that must be resolved through getString or setText(int),
     * not printed as text.
     */
    public static final class OrderString {
        /**
         * all comes first only because the entries are alphabetical; a new string goes in at its
         * alphabetical place.
         */
        public static final int all = R.string.all;
        public static final int amount_unit_man = R.string.amount_unit_man;
        public static final int amount_unit_prefix = R.string.amount_unit_prefix;
        /**
         * cancel, positive and tip also appear in MainResources.Strings, which copies them from
         * the main package's R rather than the app's R imported here.
         */
        public static final int cancel = R.string.cancel;
        public static final int device_error = R.string.device_error;
        public static final int error_params = R.string.error_params;
        /**
         * goods_card_gift_send3 and goods_card_gift_send_tag are separate resources despite their
         * shared start, so the exact name that R declares must be used.
         */
        public static final int goods_card_gift_send3 = R.string.goods_card_gift_send3;
        public static final int goods_card_gift_send_tag = R.string.goods_card_gift_send_tag;
        public static final int main_title_order = R.string.main_title_order;
        public static final int member_card = R.string.member_card;
        public static final int member_right_import_format = R.string.member_right_import_format;
        /**
         * no_data_flag also appears in MemberResources.Strings, which takes it from the common
         * module's R instead.
         */
        public static final int no_data_flag = R.string.no_data_flag;
        public static final int no_data_order_list = R.string.no_data_order_list;
        public static final int order_cancel_order = R.string.order_cancel_order;
        public static final int order_change = R.string.order_change;
        public static final int order_detail_item_discount = R.string.order_detail_item_discount;
        public static final int order_detail_item_num = R.string.order_detail_item_num;
        public static final int order_detail_item_sum = R.string.order_detail_item_sum;
        /**
         * This name also appears in MemberResources.Strings, where it is taken from the common
         * module's R.
         */
        public static final int order_detail_member_no_title = R.string.order_detail_member_no_title;
        public static final int order_detail_order_count = R.string.order_detail_order_count;
        public static final int order_detail_sum_pay_title = R.string.order_detail_sum_pay_title;
        public static final int order_detail_title = R.string.order_detail_title;
        public static final int order_item_group_price = R.string.order_item_group_price;
        public static final int order_item_origin_price = R.string.order_item_origin_price;
        public static final int order_item_pay_info_wait = R.string.order_item_pay_info_wait;
        /**
         * The with_prefix and without_prefix strings are distinct resources. Swapping them still
         * compiles, so only the text shown on screen would reveal the mistake.
         */
        public static final int order_item_payment_with_prefix = R.string.order_item_payment_with_prefix;
        public static final int order_item_promotion_with_prefix = R.string.order_item_promotion_with_prefix;
        public static final int order_item_reserve_tag = R.string.order_item_reserve_tag;
        public static final int order_item_without_prefix = R.string.order_item_without_prefix;
        /**
         * Only these two order_status_ strings are copied here; any other status text needs its
         * own line.
         */
        public static final int order_status_finished = R.string.order_status_finished;
        public static final int order_status_wait_pay = R.string.order_status_wait_pay;
        public static final int pay_money = R.string.pay_money;
        public static final int positive = R.string.positive;
        public static final int postage = R.string.postage;
        public static final int print_bank = R.string.print_bank;
        public static final int product = R.string.product;
        public static final int sale_man = R.string.sale_man;
        public static final int sale_slip = R.string.sale_slip;
        public static final int sale_slip_error = R.string.sale_slip_error;
        public static final int technician = R.string.technician;
        public static final int tip = R.string.tip;
        public static final int tips_cancel_order = R.string.tips_cancel_order;
    }

    /**
     * View ids, alphabetical like the strings. findViewById returns null for any of them when the
     * current view tree has no view with that id.
     */
    public static final class OrderId {
        public static final int acq_no_item = R.id.acq_no_item;
        public static final int amount_item = R.id.amount_item;
        public static final int auth_no_item = R.id.auth_no_item;
        public static final int batch_no_item = R.id.batch_no_item;
        /**
         * bottom_btn_split_line and bottom_split_line are two different ids, and using the wrong
         * one still compiles.
         */
        public static final int bottom_btn_split_line = R.id.bottom_btn_split_line;
        public static final int bottom_split_line = R.id.bottom_split_line;
        public static final int card_number_item = R.id.card_number_item;
        public static final int close_btn = R.id.close_btn;
        public static final int date_time_item = R.id.date_time_item;
        public static final int exp_date_item = R.id.exp_date_item;
        public static final int iss_no_item = R.id.iss_no_item;
        public static final int merchant_name_item = R.id.merchant_name_item;
        public static final int merchant_no_item = R.id.merchant_no_item;
        /**
         * The order_detail_ ids run from here down to order_detail_subscribe_time_item; they sit
         * together only because the entries are alphabetical.
         */
        public static final int order_detail_bottom_layout = R.id.order_detail_bottom_layout;
        public static final int order_detail_delivered_time_item = R.id.order_detail_delivered_time_item;
        public static final int order_detail_group_create_time_item = R.id.order_detail_group_create_time_item;
        public static final int order_detail_group_no_item = R.id.order_detail_group_no_item;
        public static final int order_detail_group_people_item = R.id.order_detail_group_people_item;
        public static final int order_detail_items_layout = R.id.order_detail_items_layout;
        /**
         * order_detail_member_avatar_iv and order_member_avatar_iv further down are separate ids,
         * as are the other order_detail_member_ and order_member_ pairs, so each must be looked up
         * in a view tree that declares it.
         */
        public static final int order_detail_member_avatar_iv = R.id.order_detail_member_avatar_iv;
        public static final int order_detail_member_info_layout = R.id.order_detail_member_info_layout;
        public static final int order_detail_member_level_item = R.id.order_detail_member_level_item;
        public static final int order_detail_member_mobile_tv = R.id.order_detail_member_mobile_tv;
        public static final int order_detail_member_name_tv = R.id.order_detail_member_name_tv;
        public static final int order_detail_member_no_item = R.id.order_detail_member_no_item;
        public static final int order_detail_member_remark_item = R.id.order_detail_member_remark_item;
        /**
         * order_detail_negative_btn, order_detail_neutral_btn and order_detail_positive_btn are
         * three separate ids; order_neutral_btn further down is a fourth, distinct from
         * order_detail_neutral_btn.
         */
        public static final int order_detail_negative_btn = R.id.order_detail_negative_btn;
        public static final int order_detail_neutral_btn = R.id.order_detail_neutral_btn;
        public static final int order_detail_order_cancel_time_item = R.id.order_detail_order_cancel_time_item;
        public static final int order_detail_order_cashier_item = R.id.order_detail_order_cashier_item;
        public static final int order_detail_order_cashier_time_item = R.id.order_detail_order_cashier_time_item;
        public static final int order_detail_order_date_item = R.id.order_detail_order_date_item;
        public static final int order_detail_order_finish_time_item = R.id.order_detail_order_finish_time_item;
        public static final int order_detail_order_no_item = R.id.order_detail_order_no_item;
        public static final int order_detail_order_remark_item = R.id.order_detail_order_remark_item;
        public static final int order_detail_payment_items_layout = R.id.order_detail_payment_items_layout;
        public static final int order_detail_positive_btn = R.id.order_detail_positive_btn;
        public static final int order_detail_ship_layout = R.id.order_detail_ship_layout;
        public static final int order_detail_ship_post_address_item = R.id.order_detail_ship_post_address_item;
        public static final int order_detail_ship_post_man_item = R.id.order_detail_ship_post_man_item;
        public static final int order_detail_ship_post_phone_item = R.id.order_detail_ship_post_phone_item;
        public static final int order_detail_status_info_item = R.id.order_detail_status_info_item;
        public static final int order_detail_subscribe_guest_item = R.id.order_detail_subscribe_guest_item;
        public static final int order_detail_subscribe_guest_mobile_item = R.id.order_detail_subscribe_guest_mobile_item;
        public static final int order_detail_subscribe_no_item = R.id.order_detail_subscribe_no_item;
        public static final int order_detail_subscribe_time_item = R.id.order_detail_subscribe_time_item;
        /**
         * The order_member_ and order_order_ ids follow the order_detail_ block alphabetically and
         * are not part of it.
         */
        public static final int order_member_avatar_iv = R.id.order_member_avatar_iv;
        public static final int order_member_info_layout = R.id.order_member_info_layout;
        public static final int order_member_info_tv = R.id.order_member_info_tv;
        public static final int order_member_mobile_tv = R.id.order_member_mobile_tv;
        public static final int order_member_name_tv = R.id.order_member_name_tv;
        public static final int order_member_no_tv = R.id.order_member_no_tv;
        public static final int order_neutral_btn = R.id.order_neutral_btn;
        public static final int order_no_item = R.id.order_no_item;
        public static final int order_order_date_tv = R.id.order_order_date_tv;
        public static final int order_order_money_tv = R.id.order_order_money_tv;
        public static final int order_service_status_tv = R.id.order_service_status_tv;
        public static final int order_service_type_tv = R.id.order_service_type_tv;
        public static final int order_should_pay_tv = R.id.order_should_pay_tv;
        /**
         * pay_btn, payment_shadow and view_payment are ids separate from the tv_payment_title_
         * pair near the end.
         */
        public static final int pay_btn = R.id.pay_btn;
        public static final int payment_shadow = R.id.payment_shadow;
        public static final int premerorder_item = R.id.premerorder_item;
        public static final int prevoucher_item = R.id.prevoucher_item;
        public static final int refer_no_item = R.id.refer_no_item;
        public static final int teller_num_item = R.id.teller_num_item;
        public static final int terminal_no_item = R.id.terminal_no_item;
        public static final int total_amount_item = R.id.total_amount_item;
        public static final int trans_type_item = R.id.trans_type_item;
        public static final int tv_payment_title_amount = R.id.tv_payment_title_amount;
        public static final int tv_payment_title_arrow = R.id.tv_payment_title_arrow;
        public static final int view_payment = R.id.view_payment;
        public static final int void_amount_item = R.id.void_amount_item;
        public static final int voucher_no_item = R.id.voucher_no_item;
    }

    /**
     * Layout ids for setContentView or inflate, copied from R.layout.
     */
    public static final class OrderLayout {
        /**
         * order_activity_order_detail and order_activity_order_from_push are separate layouts; an
         * OrderId entry that a screen looks up must exist in the one that screen inflates.
         */
        public static final int order_activity_order_detail = R.layout.order_activity_order_detail;
        public static final int order_activity_order_from_push = R.layout.order_activity_order_from_push;
        public static final int order_activity_sale_slip_detail = R.layout.order_activity_sale_slip_detail;
        public static final int order_item_order_list = R.layout.order_item_order_list;
    }

    /**
     * ic_mark is also copied in MainResources.Drawables, which takes it from the main package's R
     * instead of the app's.
     */
    public static final class OrderDrawable {
        public static final int ic_mark = R.drawable.ic_mark;
    }

    /**
     * Color resource ids, not ARGB values. Each must be resolved through a context, for example
     * with ContextCompat.getColor, before it is used as a color.
     */
    public static final class OrderColor {
        public static final int text_green_color = R.color.text_green_color;
        public static final int text_normal = R.color.text_normal;
        public static final int text_sub = R.color.text_sub;
        public static final int theme_positive = R.color.theme_positive;
    }
}
