/*
 * Holds named int constants in the nested StringRes2 class. Most get literal initializers and are
 * listed by name in character order, with uppercase before lowercase, rather than by value. Three
 * are blank finals set in a static block, which makes them plain run-time values. Nothing here
 * computes or checks any value: each one is exactly as written.
 */
package com.youzan.meiye.memberapi;

/**
 * Final with only a static nested class, so it is never subclassed and nothing here needs an
 * instance.
 */
public final class Res {
  public static final class StringRes2 {
    /**
     * Fields with literal initializers are compile-time constants, so javac copies their values
     * into every class that uses them. Changing a value here only takes effect after those classes
     * are recompiled. The three fields set in the static block are read at run time instead. The
     * largest value, 2131297004, is below Integer.MAX_VALUE, 2147483647, so every literal fits in
     * an int.
     */
    public static final int Y0 = 2131296299;
    public static final int Y1 = 2131296300;
    public static final int Y2 = 2131296301;
    public static final int Y3 = 2131296302;
    public static final int Y4 = 2131296303;
    public static final int Y5 = 2131296304;
    public static final int Y6 = 2131296305;
    public static final int Y7 = 2131296306;
    public static final int Y8 = 2131296307;
    /**
     * Y0 to Y9 run one apart from 2131296299 to 2131296308. The lowercase y0 to y8 further down
     * are separate fields with separate values, from 2131296988 to 2131296996, because Java names
     * are case-sensitive.
     */
    public static final int Y9 = 2131296308;
    /**
     * YouZan_url and YouZan_url2 are different constants with neighbouring values, 2131296309 and
     * 2131296310.
     */
    public static final int YouZan_url = 2131296309;
    public static final int YouZan_url2 = 2131296310;
    /**
     * Name order differs from value order here. abc_capital_on is 2131296263, yet the next field,
     * abc_font_family_body_1_material, is 2131296311. The block 2131296256 to 2131296291 holds the
     * other abc_ entries, then search_menu_title at 2131296273,
     * status_bar_notification_info_overflow at 2131296274 and the hms_ entries.
     */
    public static final int abc_action_bar_home_description = 2131296256;
    public static final int abc_action_bar_up_description = 2131296257;
    public static final int abc_action_menu_overflow_description = 2131296258;
    public static final int abc_action_mode_done = 2131296259;
    public static final int abc_activity_chooser_view_see_all = 2131296260;
    public static final int abc_activitychooserview_choose_application = 2131296261;
    public static final int abc_capital_off = 2131296262;
    public static final int abc_capital_on = 2131296263;
    /**
     * The twelve abc_font_family entries run one apart from 2131296311 to 2131296322.
     */
    public static final int abc_font_family_body_1_material = 2131296311;
    public static final int abc_font_family_body_2_material = 2131296312;
    public static final int abc_font_family_button_material = 2131296313;
    public static final int abc_font_family_caption_material = 2131296314;
    public static final int abc_font_family_display_1_material = 2131296315;
    public static final int abc_font_family_display_2_material = 2131296316;
    public static final int abc_font_family_display_3_material = 2131296317;
    public static final int abc_font_family_display_4_material = 2131296318;
    public static final int abc_font_family_headline_material = 2131296319;
    public static final int abc_font_family_menu_material = 2131296320;
    public static final int abc_font_family_subhead_material = 2131296321;
    public static final int abc_font_family_title_material = 2131296322;
    /**
     * abc_search_hint through abc_toolbar_collapse_description cover 2131296264 to 2131296272,
     * which directly follow abc_capital_on at 2131296263.
     */
    public static final int abc_search_hint = 2131296264;
    public static final int abc_searchview_description_clear = 2131296265;
    public static final int abc_searchview_description_query = 2131296266;
    public static final int abc_searchview_description_search = 2131296267;
    public static final int abc_searchview_description_submit = 2131296268;
    public static final int abc_searchview_description_voice = 2131296269;
    public static final int abc_shareactionprovider_share_with = 2131296270;
    public static final int abc_shareactionprovider_share_with_application = 2131296271;
    public static final int abc_toolbar_collapse_description = 2131296272;
    public static final int acquiringbank = 2131296378;
    public static final int action_settings = 2131296380;
    public static final int amount_unit_prefix = 2131296388;
    public static final int app_name = 2131296392;
    public static final int appbar_scrolling_view_behavior = 2131296401;
    public static final int back = 2131296403;
    public static final int balance = 2131296404;
    public static final int bank = 2131296405;
    public static final int base_back_activity_reload_tip = 2131296412;
    public static final int base_click_again_to_exit = 2131296413;
    public static final int base_close = 2131296414;
    public static final int base_confirm = 2131296415;
    public static final int base_edit_emoji_error = 2131296416;
    public static final int base_edit_hint = 2131296417;
    public static final int base_edit_mix_length_error = 2131296418;
    public static final int base_input_filter_toast_default = 2131296419;
    public static final int base_input_filter_toast_discount = 2131296420;
    public static final int base_input_filter_toast_money = 2131296421;
    public static final int base_is_necessary = 2131296422;
    public static final int base_negative = 2131296423;
    public static final int base_positive = 2131296424;
    public static final int base_service_item_ex_price = 2131296427;
    public static final int base_service_item_name = 2131296428;
    public static final int base_service_item_total_price = 2131296429;
    public static final int base_service_item_unit = 2131296430;
    /**
     * The base_time entries from base_time_30_days_after to base_time_yesterday run one apart from
     * 2131296431 to 2131296451.
     */
    public static final int base_time_30_days_after = 2131296431;
    public static final int base_time_30_days_before = 2131296432;
    public static final int base_time_after_tommorrow = 2131296433;
    public static final int base_time_and_date_begin_hint = 2131296434;
    public static final int base_time_and_date_end_hint = 2131296435;
    public static final int base_time_and_date_select_hint = 2131296436;
    public static final int base_time_day_format = 2131296437;
    public static final int base_time_hour_format = 2131296438;
    public static final int base_time_int_day_format = 2131296439;
    public static final int base_time_int_hour_format = 2131296440;
    public static final int base_time_int_minute_format = 2131296441;
    public static final int base_time_just_a_few_seconds = 2131296442;
    public static final int base_time_left_format = 2131296443;
    public static final int base_time_many_days_ago = 2131296444;
    public static final int base_time_minute_format = 2131296445;
    public static final int base_time_over_format = 2131296446;
    public static final int base_time_second_format = 2131296447;
    public static final int base_time_the_day_before_yesterday = 2131296448;
    public static final int base_time_today = 2131296449;
    public static final int base_time_tommorrow = 2131296450;
    public static final int base_time_yesterday = 2131296451;
    public static final int base_verify_code_hint = 2131296452;
    public static final int base_verify_code_send = 2131296453;
    public static final int base_verify_code_title = 2131296454;
    public static final int base_verify_code_wait = 2131296455;
    public static final int batchnumber = 2131296456;
    public static final int before_time_after_end_time_hint = 2131296457;
    public static final int before_time_before_start_shop_time_hint = 2131296458;
    public static final int begin_time_after_current_time_hint = 2131296459;
    public static final int begin_time_after_end_time_hint = 2131296460;
    public static final int begin_time_before_current_time_hint = 2131296461;
    public static final int begin_time_is_null_hint = 2131296462;
    public static final int begintime = 2131296463;
    public static final int bind = 2131296464;
    public static final int bindblow = 2131296465;
    public static final int bindblow1 = 2131296466;
    public static final int bindblow2 = 2131296467;
    public static final int bindblow3 = 2131296468;
    public static final int bindblow4 = 2131296469;
    public static final int bindblow5 = 2131296470;
    public static final int bindblow6 = 2131296471;
    public static final int bottom_hint = 2131296473;
    public static final int bottom_sheet_behavior = 2131296474;
    public static final int brandish = 2131296475;
    public static final int brush = 2131296476;
    public static final int button_ok = 2131296477;
    public static final int cancel = 2131296480;
    /**
     * cardNum (2131296481) and cardnumber (2131296484) differ only by letter case but are separate
     * fields with separate values.
     */
    public static final int cardNum = 2131296481;
    public static final int cardnumber = 2131296484;
    public static final int chaoshi = 2131296497;
    public static final int character_counter_pattern = 2131296498;
    public static final int chart_time_day_after_error = 2131296499;
    public static final int chart_time_day_empty = 2131296500;
    public static final int chart_time_day_format_error = 2131296501;
    public static final int choice_time_next_day_format = 2131296502;
    public static final int connect_lyb = 2131296509;
    public static final int create = 2131296512;
    public static final int credit_getCardNum = 2131296513;
    public static final int date = 2131296515;
    public static final int days_is_too_long_hint = 2131296516;
    public static final int description = 2131296520;
    public static final int detail = 2131296521;
    public static final int detailnumber = 2131296524;
    public static final int empty_text = 2131296548;
    public static final int end_time_after_current_time_hint = 2131296549;
    public static final int end_time_after_end_time_hint = 2131296550;
    /**
     * Several end_time names are near-duplicates with separate values.
     * end_time_before_cur_time_hint is 2131296552 and end_time_before_current_time_hint is
     * 2131296553. end_time_is_null_hint is 2131296557 and end_time_null_hint is 2131296558.
     * Picking one by a similar name yields a different int.
     */
    public static final int end_time_before_begin_time_hint = 2131296551;
    public static final int end_time_before_cur_time_hint = 2131296552;
    public static final int end_time_before_current_time_hint = 2131296553;
    public static final int end_time_before_start_shop_time_hint = 2131296554;
    public static final int end_time_before_start_time_hint = 2131296555;
    public static final int end_time_equal_start_time_hint = 2131296556;
    public static final int end_time_is_null_hint = 2131296557;
    public static final int end_time_null_hint = 2131296558;
    public static final int endtime = 2131296559;
    public static final int execute_error = 2131296561;
    public static final int execute_error_to_print = 2131296562;
    public static final int finish = 2131296565;
    public static final int goodsinfo = 2131296580;
    public static final int hello_world = 2131296583;
    /**
     * The seventeen hms_ entries run one apart from 2131296275 to 2131296291, right after
     * status_bar_notification_info_overflow at 2131296274.
     */
    public static final int hms_abort = 2131296275;
    public static final int hms_abort_message = 2131296276;
    public static final int hms_cancel = 2131296277;
    public static final int hms_check_failure = 2131296278;
    public static final int hms_check_no_update = 2131296279;
    public static final int hms_checking = 2131296280;
    public static final int hms_confirm = 2131296281;
    public static final int hms_download_failure = 2131296282;
    public static final int hms_download_no_space = 2131296283;
    public static final int hms_download_retry = 2131296284;
    public static final int hms_downloading = 2131296285;
    public static final int hms_install = 2131296286;
    public static final int hms_install_message = 2131296287;
    public static final int hms_retry = 2131296288;
    public static final int hms_update = 2131296289;
    public static final int hms_update_message = 2131296290;
    public static final int hms_update_title = 2131296291;
    public static final int huiyuanbao_test_IP = 2131296585;
    public static final int hwpush_ability_value = 2131296586;
    public static final int issuingbank = 2131296589;
    public static final int jiaoyi_timeout = 2131296590;
    public static final int jiaoyijinxing = 2131296591;
    public static final int lib_A8_banktitle = 2131296594;
    public static final int lib_wang_banktitle = 2131296595;
    public static final int lib_wang_goodsinfo = 2131296596;
    public static final int lib_wang_lastquery = 2131296597;
    public static final int lib_wang_serialquery = 2131296598;
    public static final int lyb_error = 2131296611;
    public static final int macKey = 2131296612;
    public static final int macKey_test = 2131296613;
    public static final int merchantname = 2131296637;
    public static final int merchantnumber = 2131296638;
    public static final int mima_note = 2131296642;
    public static final int money = 2131296645;
    public static final int msg_camera_framework_bug = 2131296646;
    public static final int net_unconnect = 2131296649;
    public static final int open_error = 2131296666;
    public static final int open_error_to_print = 2131296667;
    public static final int order_title_with_specifications = 2131296745;
    public static final int pass_len_notEnough = 2131296761;
    public static final int password_toggle_content_description = 2131296765;
    public static final int path_password_eye = 2131296766;
    public static final int path_password_eye_mask_strike_through = 2131296767;
    public static final int path_password_eye_mask_visible = 2131296768;
    public static final int path_password_strike_through = 2131296769;
    public static final int placeHolder = 2131296812;
    public static final int plug = 2131296816;
    public static final int query = 2131296830;
    public static final int referencenumber = 2131296840;
    public static final int refundDate = 2131296841;
    public static final int refundMoney = 2131296842;
    public static final int refundVoucher = 2131296843;
    public static final int result_failed = 2131296846;
    public static final int result_success = 2131296847;
    public static final int return_error = 2131296848;
    public static final int revokeMoney = 2131296849;
    public static final int revokeNumber = 2131296850;
    public static final int scan = 2131296855;
    public static final int scan_failed = 2131296856;
    public static final int scan_text = 2131296857;
    public static final int scantips = 2131296859;
    public static final int search_menu_title = 2131296273;
    public static final int searching = 2131296861;
    public static final int seekbar_add = 2131296862;
    public static final int seekbar_minus = 2131296863;
    public static final int select_time_before_current_time_hint = 2131296867;
    public static final int serialQuery = 2131296872;
    public static final int server_timeout = 2131296873;
    public static final int server_unconnect = 2131296874;
    /**
     * A blank static final: it has no initializer and must be assigned exactly once in the static
     * block, or the class does not compile. Its value, 2131296875, sits between server_unconnect
     * at 2131296874 and serviceName at 2131296876.
     */
    public static final int service;
    public static final int serviceName = 2131296876;
    /**
     * Also blank finals set in the static block, to 2131296877 and 2131296878.
     * service_log_service_name then follows at 2131296879, so this stretch keeps the name order in
     * value order too.
     */
    public static final int service_log_order_service_name;
    public static final int service_log_order_total_count;
    public static final int service_log_service_name = 2131296879;
    public static final int settle = 2131296890;
    public static final int sexual = 2131296891;
    public static final int shuaka_note1 = 2131296897;
    public static final int shuaka_note2 = 2131296898;
    public static final int sign = 2131296899;
    public static final int signOut = 2131296900;
    public static final int signno = 2131296901;
    public static final int start_time_after_end_time_hint = 2131296902;
    public static final int start_time_before_current_time_hint = 2131296903;
    public static final int start_time_equal_end_time_hint = 2131296904;
    public static final int start_time_null_hint = 2131296905;
    public static final int status_bar_notification_info_overflow = 2131296274;
    public static final int support_cashier_no_devices = 2131296911;
    public static final int swipe_again = 2131296912;
    public static final int tellerNum = 2131296917;
    public static final int terminalnumber = 2131296918;
    public static final int test_IP = 2131296919;
    public static final int title_activity_bind_card0 = 2131296942;
    public static final int title_activity_last_query = 2131296943;
    public static final int title_activity_money_input = 2131296944;
    public static final int title_activity_name_input = 2131296945;
    public static final int title_activity_refund2 = 2131296946;
    public static final int title_activity_revoke = 2131296947;
    public static final int title_activity_revoke_result = 2131296948;
    public static final int title_activity_revoke_scan = 2131296949;
    public static final int title_activity_scan = 2131296950;
    public static final int title_activity_scan_result = 2131296951;
    public static final int title_activity_trade_result = 2131296952;
    public static final int title_activity_transfer_bind = 2131296953;
    /**
     * title_activity_transfer_un_bind (2131296954) and title_activity_transfer_unbind (2131296955)
     * are distinct fields that differ only by an underscore.
     */
    public static final int title_activity_transfer_un_bind = 2131296954;
    public static final int title_activity_transfer_unbind = 2131296955;
    public static final int title_activity_yzzresult = 2131296956;
    public static final int top_hint = 2131296962;
    public static final int tradeMoney = 2131296966;
    /**
     * tradeNumber (2131296967) and tradenumber (2131296968) differ only by case and hold different
     * values.
     */
    public static final int tradeNumber = 2131296967;
    public static final int tradenumber = 2131296968;
    public static final int tradetype = 2131296969;
    public static final int turntobind = 2131296970;
    public static final int turntoother = 2131296971;
    public static final int type = 2131296972;
    public static final int url = 2131296981;
    public static final int url_test = 2131296982;
    public static final int vouchernumber = 2131296985;
    public static final int y0 = 2131296988;
    public static final int y1 = 2131296989;
    public static final int y2 = 2131296990;
    public static final int y3 = 2131296991;
    public static final int y4 = 2131296992;
    public static final int y5 = 2131296993;
    public static final int y6 = 2131296994;
    public static final int y7 = 2131296995;
    public static final int y8 = 2131296996;
    public static final int yuan = 2131296998;
    /**
     * The zanlog_ entries run one apart from 2131296999 to 2131297004; the last is the highest
     * value in the class.
     */
    public static final int zanlog_back = 2131296999;
    public static final int zanlog_report_log = 2131297000;
    public static final int zanlog_report_tips = 2131297001;
    public static final int zanlog_upload_failure = 2131297002;
    public static final int zanlog_upload_success = 2131297003;
    public static final int zanlog_uploading = 2131297004;

    static {
      // Values set here are not compile-time constants. They cannot be case labels or annotation
      // values, and readers see them only after Res.StringRes2 initializes.
      service = 2131296875;
      // The three assignments read nothing, so their order within the block does not matter; each
      // field is written exactly once.
      service_log_order_service_name = 2131296877;
      service_log_order_total_count = 2131296878;
    }
  }
}
