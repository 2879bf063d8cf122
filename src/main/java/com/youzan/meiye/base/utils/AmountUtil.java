/*
 * Converts money amounts between fen (integer hundredths) and yuan strings, formats them with a
 * unit prefix from resources, and applies percentage discounts. formatYuan and parseFen both gate
 * input through isValidAmount and use BigDecimal with floor rounding. If BigDecimal rejects the
 * text, they fall back to float arithmetic. The trimmed and with-unit variants build on
 * formatYuan, and rejected input gives "0.00" or 0 instead of an exception.
 */
package com.youzan.meiye.base.utils;

import android.text.TextUtils;

import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * 涉及全站金额展示格式化等方法
 */
public class AmountUtil {

    /**
     * Source-retained marker with no members, so nothing of it remains in compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TO_ZERO_TYPE {
    }

    public static String formatYuan(long amount) {
        return formatYuan(String.valueOf(amount));
    }

    public static String formatYuan(String amount) {
        String rst;
        if (isValidAmount(amount)) {
            try {
                // Divides by 100 at scale 2, rounding toward negative infinity. For example,
                // "12345" gives "123.45" and "-5" gives "-0.05".
                rst = new BigDecimal(amount).
                        divide(new BigDecimal("100"), 2, BigDecimal.ROUND_FLOOR).toString();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // The float fallback has no fixed two-decimal form, for example 150 gives "1.5".
                rst = "" + Float.parseFloat(amount) / 100;
            }
        } else {
            rst = "0.00";
        }
        return rst;
    }

    /**
     * 如果格式化之后的字符串是整数，如10.00，就舍去小数点，如10，仅用在UI展示，其他情况依然使用{@code formatYuan}
     *
     * @param amount 分
     * @return 元
     */
    public static String formatYuanTrimmed(long amount) {
        String s = formatYuan(amount);
        String[] split = s.split("\\.");
        // Only an exact "00" fraction is dropped, so "10.50" keeps both decimals and a fallback
        // text such as "1.5" is returned as is.
        if (split.length == 2 && split[1].equals("00")) {
            return split[0];
        } else {
            return s;
        }
    }

    /**
     * input 分成为单位的值
     */
    public static String formatAmountWithUnit(String fen) {
        // The string resource is a format pattern that receives the yuan text as its argument.
        return String.format(AppHolder.getInstance().getString(R.string.amount_unit_prefix), formatYuan(String.valueOf(fen)));
    }

    public static String formatAmountWithUnit(long fen) {
        return formatAmountWithUnit(String.valueOf(fen));
    }

    public static String formatTrimmedWithUnit(long fen) {
        return String.format(AppHolder.getInstance().getString(R.string.amount_unit_prefix), formatYuanTrimmed(fen));
    }


    public static long parseFen(String yuan) {
        long rst;
        if (isValidAmount(yuan)) {
            try {
                // Multiplies by 100 and floors to whole fen, for example "12.345" gives 1234 and
                // "12.3" gives 1230.
                rst = new BigDecimal(yuan).multiply(new BigDecimal("100")).setScale(0, BigDecimal.ROUND_FLOOR).longValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // The cast to long truncates toward zero.
                rst = (long) (Float.parseFloat(yuan) * 100);
            }
        } else {
            rst = 0;
        }
        return rst;
    }


    /**
     * 按优惠比例计算优惠后的额度
     *
     * @param discountRate 优惠比例（0-100）
     * @param fen          付款额度
     * @return 优惠后的额度
     */
    public static long applyDiscountRate(int discountRate, long fen) {
        // A rate outside 0 to 100 leaves the amount unchanged.
        if (discountRate < 0 || discountRate > 100) {
            return fen;
        }

        // Subtracts the discount rounded half-up. For example, rate 15 on 1000 fen removes 150,
        // leaving 850, while rate 5 on 9 fen removes 0.45, which rounds to 0.
        long remain = fen - new BigDecimal(discountRate).multiply(new BigDecimal(fen))
                .divide(new BigDecimal(100), 0, RoundingMode.HALF_UP).longValue();
        // When nothing was taken off, including a rate of 0, the result is forced one fen below
        // the original, so 9 fen at rate 5 becomes 8.
        if (remain >= fen) {
            remain = fen - 1;
        }

        return remain;
    }


    static boolean isValidAmount(String s) {
        if (!isNotEmptyString(s)) {
            return false;
        }
        // Comma separators are removed before matching, so "1,000" is checked as "1000".
        String string = s.replaceAll(",", "");
        // 面额如果以.结尾，需要将.去掉
        if (string.endsWith(".")) {
            string = string.substring(0, string.length() - 1);
        }
        String regex = "";
        Pattern p = Pattern.compile(regex);
        return p.matcher(string).matches();
    }

    private static boolean isNotEmptyString(String string) {
        // Rejects null, empty text and the literal word "null" in any letter case.
        return string != null && !TextUtils.isEmpty(string) && !string.equalsIgnoreCase("null");
    }


}
