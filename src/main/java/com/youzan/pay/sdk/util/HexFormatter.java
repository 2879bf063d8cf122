package com.youzan.pay.sdk.util;

import com.jalrarix.poscore.util.HexUtil;
import com.jalrarix.poscore.util.TlvUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Turns the date, time and chip data of a card trade into what receipts and results show.
 */
public class HexFormatter {

    /**
     * "1231" and "235959" give "2026/12/31 23:59:59" in 2026. A date of 8 digits (yyyyMMdd) keeps
     * its own year. Anything missing or too short gives "".
     */
    public static String formatDateTime(String date, String time) {
        if (date == null || time == null || date.length() < 4 || time.length() < 6) {
            return "";
        }
        String year = date.length() >= 8 ? date.substring(0, 4) : new SimpleDateFormat("yyyy").format(new Date());
        String monthDay = date.substring(date.length() - 4);
        return year + "/" + monthDay.substring(0, 2) + "/" + monthDay.substring(2, 4) + " "
                + time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
    }

    /**
     * Tags and values of BER-TLV chip data, both as upper-case hex, e.g. "9F360200A1" gives
     * {"9F36": "00A1"}.
     */
    public static HashMap<String, String> parseTlv(String hex) {
        HashMap<String, String> map = new HashMap<>();
        TlvUtil.parse(HexUtil.toBytes(hex), map);
        return map;
    }
}
