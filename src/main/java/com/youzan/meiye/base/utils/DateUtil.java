package com.youzan.meiye.base.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化类
 */

public class DateUtil {
    @Retention(RetentionPolicy.SOURCE)
    @interface DATE_FORMAT {
    }

    /**
     * 格式化时间戳
     *
     * @param date   时间戳 字符/毫秒
     * @param format 格式化规则
     * @return 格式化后的时间
     */
    public static String formatTimestamp(String date, @DATE_FORMAT String format) {
        long ms = parseTimestamp(date);
        if (ms == 0) {
            return "";
        }
        return formatDate(ms, format);
    }

    /**
     * 格式化时间戳
     *
     * @param ms     时间戳毫秒
     * @param format 格式化规则
     * @return 格式化后的时间
     */
    public static String formatTimestamp(long ms, @DATE_FORMAT String format) {
        if (ms == 0) {
            return "";
        }
        return formatDate(ms, format);
    }


    /**
     * 返回当前时间，精确到分钟
     *
     * @return 返回当前分钟的 datetime，精确到分钟
     */
    public static Date getCurrentMinute() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * 格式化时间戳
     *
     * @param ms     时间戳毫秒
     * @param format 格式
     * @return 格式化后的时间
     */
    private static String formatDate(long ms, @DATE_FORMAT String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(ms));
    }


    /**
     * 将date解析为时间戳毫秒
     * 传进来的 date 可能是 10 位秒级的时间戳, 也可能是13位毫秒级的时间戳
     *
     * @param date String 10 位或者 13 位
     * @return 毫秒级的时间戳
     */
    private static long parseTimestamp(String date) {
        if (StringUtil.isBlank(date)) {
            return 0;
        }

        long millisecond;
        switch (date.length()) {
            case 10:
                date += "000";
                millisecond = StringUtil.parseLong(date);
                break;

            case 13:
                millisecond = StringUtil.parseLong(date);
                break;

            default:
                // 位数不一致的话数据错误，解析结果为0
                date = "";
                millisecond = StringUtil.parseLong(date);
                break;
        }

        return millisecond;
    }

}
