/*
 * Measures and trims text for fixed-width printing, where a char below 128 counts as width 1 and
 * any other char as 2. Each UTF-16 unit is counted on its own, so a surrogate pair counts 4. Also
 * pads with spaces, masks text with stars and ellipsizes to a scaled width.
 */
package com.youzan.cashier.support.utils;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.youzan.cashier.support.model.TextMetrics;

public class TextWidthUtils {

    /**
     * 返回显示宽度不超过width的最长前缀的长度
     */
    public static int indexAtWidth(int width, String content) {
        // Example: width 5 and "ab中文c" reach widths 1, 2, 4, then 6 at index 3, so 3 is returned
        // and the prefix "ab中" has width 4. content must not be null, unlike displayWidth, which
        // returns 0 for null.
        int totalWidth = 0;
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) < 128) {
                totalWidth += 1;
            } else {
                totalWidth += 2;
            }
            if (totalWidth > width) {
                return i;
            } else if (totalWidth == width) {
                return i + 1;
            }
        }
        return content.length();
    }

    public static int displayWidth(String str) {
        int result = 0;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) < 128) {
                    result += 1;
                } else {
                    result += 2;
                }
            }
        }
        return result;
    }

    public static String spaces(int spaceCount) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < spaceCount; i++) {
            builder.append(" ");
        }
        return builder.toString();
    }

    public static String maskText(String text, @IntRange(from = 1) int max) {
        // Cases with max 3: "ab" becomes "a*", "abcd" keeps the first 3 as "abc*", "abcdef", of
        // length exactly 6, becomes "ab**ef", and "abcdefgh" keeps 3 at each end as "abc**fgh".
        // null gives an empty string, and a single character is returned unchanged.
        String sourceNames = "";
        // 为空时返回空字符串
        if (text == null) {
        } else if (text.length() == 1) {
            sourceNames = text;
        } else if (text.length() > 1 && text.length() < max) {
            //最后一位用*替换
            sourceNames = text.substring(0, text.length() - 1) + "*";
        } else if (text.length() == max * 2) {
            //中间两位用**替换
            sourceNames = text.substring(0, max - 1) + "**" + text.substring(max + 1, text.length());
        } else {
            if (text.length() < max * 2) {
                // 保留前max位，其余用*替换
                String starStr = "";
                for (int i = 0; i < text.length() - max; i++) {
                    starStr += "*";
                }
                sourceNames = text.substring(0, max) + starStr;
            } else {
                // 保留前max位和后max位，中间用*替换
                String starStr = "";
                for (int i = 0; i < text.length() - max * 2; i++) {
                    starStr += "*";
                }
                sourceNames = text.substring(0, max) + starStr + text.substring(starStr.length() + max, text.length());
            }
        }

        return sourceNames;
    }

    public static String ellipsize(@NonNull String text, int textInch, int templateKey) {
        // Returns text unchanged when its scaled width fits. Otherwise it keeps characters while
        // their scaled width stays within textInch minus the scaled width of 2 units, which is the
        // room left for the ellipsis, and appends "…" in place of the first character that crosses
        // that limit.
        if (TextMetrics.scaleWidth(displayWidth(text), templateKey, true) <= textInch) {
            return text;
        }
        StringBuilder newMultilineText = new StringBuilder();
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128) {
                width += 1;
            } else {
                width += 2;
            }
            if (TextMetrics.scaleWidth(width, templateKey, true) > textInch -
                    TextMetrics.scaleWidth(2, templateKey, true)) {

                newMultilineText.append("…");
                break;
            }
            newMultilineText.append(c);
        }
        return newMultilineText.toString();
    }
}
