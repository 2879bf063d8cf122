/*
 * Small string helpers: blank checks, regex matching, lenient long parsing, phone masking and a
 * byte-length count. Precompiled patterns are shared as public constants. matchesRegex compiles
 * its pattern on each call.
 */
package com.youzan.meiye.base.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*************************************************
 * <p/>
 *     StringUtil工具类
 * <p/>
 *************************************************/
public class StringUtil {

    public static final Pattern inputPattern = Pattern
            .compile("");

    public static final Pattern formatPattern = Pattern
            .compile("");

    public static final Pattern searchPattern = Pattern
            .compile("");

    public static final Pattern checkPattern = Pattern.compile("");

    public static final Pattern validPattern = Pattern.compile("");

    public static String formatTenths(int num) {
        int integer = num / 10;
        int fraction = num % 10;

        String rst = "" + integer;

        if (fraction > 0) {
            rst += "" + fraction;
        }

        return rst;
    }


    /**
     * 是否为null或空白字符串
     *
     * @param string 目标字符串
     * @return 是否为空和空白字符串
     */
    public static boolean isBlank(String string) {
        // trim strips characters up to U+0020, so text made only of spaces counts as blank.
        return string == null || string.trim()
                .length() < 1;
    }

    /**
     * 是否满足某个表达式
     *
     * @param input   目标字符串
     * @param pattern 表达式
     * @return 是否满足表达式
     */
    public static boolean matchesRegex(String input, String pattern) {
        boolean rst = false;
        // An invalid pattern or null input throws inside the try and is reported as no match.
        try {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(input);
            rst = m.matches();
        } catch (Exception e) {
            rst = false;
        }
        return rst;
    }

    /**
     * 是否为非空白字符串
     *
     * @param string 目标字符串
     * @return 是否为非空白字符串
     */
    public static boolean isNotBlank(String string) {
        return !isBlank(string);
    }

    public static long parseLong(String s) {
        if (isBlank(s)) {
            s = "";
        }
        long rst = 0;
        try {
            // Any parse failure is logged and leaves the result at 0, so "0" and unparsable text
            // both return 0 and no exception escapes.
            rst = Long.valueOf(s);
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return rst;
    }

    /**
     * 是否整体满足预置表达式
     *
     * @param input 目标字符串
     * @return 是否满足预置表达式
     */
    public static boolean matchesPresetRegex(String input) {
        return input.matches("");
    }


    /**
     * 是否包含{@link #searchPattern}的匹配
     *
     * @param source 目标字符串
     * @return 是否包含匹配
     */
    public static boolean containsPattern(String source) {
        // find succeeds on a match anywhere in the source, unlike matches, which needs the whole
        // text to match.
        Matcher matcher = searchPattern.matcher(source);
        return matcher.find();
    }

    /**
     * 是否满足默认表达式
     *
     * @param input 目标字符串
     * @return 是否满足默认表达式
     */
    public static boolean matchesDefaultPattern(String input) {
        return matchesRegex(input, "");
    }

    /**
     * Whether the string is one or more decimal digits.
     */
    public static boolean isNumeric(String input) {
        // TextUtils.isDigitsOnly returns true for empty text, so emptiness is checked first.
        return !TextUtils.isEmpty(input) && TextUtils.isDigitsOnly(input);
    }

    public static String maskPhone(String phone) {
        // Text shorter than 7 characters is returned unchanged. Otherwise the characters at
        // indexes 3 to 6 are replaced, for example "12345678901" becomes "123****8901".
        if (TextUtils.isEmpty(phone) || 7 > phone.length()) {
            return phone;
        } else {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
    }

    public static int getByteLength(String text) {
        int count = 0;
        int pos;
        if (!TextUtils.isEmpty(text)) {
            for (int i = 0; i < text.length(); i++) {
                // Each char below 128 counts as one and every other char counts as two, so "ab中"
                // gives 4. A surrogate pair counts as two chars, so it adds 4.
                pos = text.charAt(i);
                if (pos < 128) {
                    count++;
                } else {
                    count = count + 2;
                }
            }
        }

        return count;

    }

}
