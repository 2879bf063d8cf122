/*
 * Lays out one row of PrintItem columns in two ways. layoutAll produces label printer commands
 * through TSPLHelper: each column gets a share of the paper width from its weight, its text is
 * wrapped or ellipsized and placed line by line, and the shared TSPLHelper cursor is moved below
 * the tallest column. layoutColumns produces plain text rows: each column is padded with spaces to
 * its width, overflow is ellipsized or carried to a following line, and fitColumns spreads any
 * leftover width across the columns. Both paths share totalCount, calcUnitPrice and
 * calcColumnWidth, and measure text with TextWidthUtils, where an ASCII character counts 1 and any
 * other counts 2.
 */
package com.youzan.cashier.support.utils;

import android.text.TextUtils;

import com.youzan.cashier.support.core.IPrinter;
import com.youzan.cashier.support.model.PrintItem;
import com.youzan.cashier.support.model.QrCodeItem;
import com.youzan.cashier.support.model.TextMetrics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LabelLayout {

    /**
     * height holds the y coordinate reached after the column's last line, not a line count, and
     * content holds the command text generated for that column.
     */
    public static class LayoutResult {
        public int height;
        public String content;

        public LayoutResult(int height, String content) {
            this.height = height;
            this.content = content;
        }
    }

    /**
     * 计算该列宽度占整行宽度的比例
     *
     * @param totalCount 所有列的权重之和
     */
    public static double calcUnitPrice(int totalCount, PrintItem item) {
        double value = 0;
        // The fraction is rounded half-up to two decimals, and an item without a positive weight
        // counts as weight 1. Example: weights 1, 2 and 1 give totalCount 4, so the middle column
        // gets 0.50, and three unweighted columns each get 0.33. totalCount must be positive, or
        // the division throws ArithmeticException.
        if (item.getStyle() != null && item.getStyle().getWeight() > 0) {
            value = new BigDecimal("1").multiply(new BigDecimal(String.valueOf(item.getStyle().getWeight())))
                    .divide(new BigDecimal(String.valueOf(totalCount)), 2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
        } else {
            value = new BigDecimal("1")
                    .divide(new BigDecimal(String.valueOf(totalCount)), 2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
        }
        return value;
    }

    public static int calcColumnWidth(PrintItem.PrintStyle style, double unitPrice, IPrinter.PagerType pagerType) {
        // The width is getWidth() times 2 times the fraction, minus the column margin when a style
        // exists, then floored. Example: getWidth() 24, fraction 0.5 and margin 2 give floor(24 -
        // 2) = 22.
        int width = style == null
                ? (int) Math.floor(pagerType.getWidth() * 2 * unitPrice)
                : (int) Math.floor(pagerType.getWidth() * 2 * unitPrice - style.getMargin());
        return width;
    }

    /**
     * 返回行宽减去字符串显示宽度后剩余的宽度
     *
     * @param textInch 行宽
     */
    private static int remainingWidth(String text, int textInch) {
        return textInch - TextWidthUtils.displayWidth(text);
    }

    public static int totalCount(List<PrintItem> item_list) {
        int totalCount = 0;
        for (PrintItem item : item_list) {
            // An item with no style or with weight 0 counts as 1, the same share calcUnitPrice
            // gives it.
            if (item.getStyle() != null && item.getStyle().getWeight() != 0) {
                totalCount += item.getStyle().getWeight();
            } else {
                totalCount += 1;
            }
        }
        return totalCount;
    }

    public static LayoutResult layoutLine(PrintItem item, int columnWidth, int x, int y) {
        List<String> stringList = new ArrayList<>();
        StringBuilder content = new StringBuilder();

        // A non-null style is required. Type 1 text is split on line breaks, and empty text
        // produces nothing; type 2 is kept whole as QR content. Every piece then goes through
        // splitLine, using the column width converted by scaleWidth for the font size, and the
        // lines are emitted top to bottom from (x, y).
        String text[] = null;
        if (item.getStyle().getType() == 1) {
            if (!TextUtils.isEmpty(item.getText())) {
                if (item.getText().contains("\n")) {
                    text = item.getText().split("\n");
                } else {
                    text = new String[]{item.getText()};
                }
            }
        } else if (item.getStyle().getType() == 2) {
            text = new String[]{item.getText()};
        }

        // 文本为空时不输出内容
        if (text != null) {
            for (int i = 0; i < text.length; i++) {
                splitLine(stringList, text[i], TextMetrics.scaleWidth(columnWidth, item.getStyle().getFontSize(), true), item.getStyle());
            }
        }

        for (String textString : stringList) {
            if (item.getStyle().getType() == 1) { //文本
                // Each text line is shifted inside the column by alignOffset, measured over the
                // column width plus margin, and converted to dots before being added to x. y then
                // advances by the font's line height.
                int lineX = x + TextMetrics.toDots(
                        TextMetrics.alignOffset(item, TextMetrics.measureText(textString, item.getStyle().getFontSize(), false),
                                item.getStyle().getMargin() + columnWidth));
                int lineHeight = TextMetrics.lineHeight(item.getStyle().getFontSize());
                content.append(TSPLHelper.textCommand(lineX, y, item.getStyle().getFontSize(), item.getStyle().getFontSize(), textString));
                y += lineHeight;
            } else if (item.getStyle().getType() == 2) { //二维码
                // A QR line is aligned the same way using its computed width, always at error
                // level M, and y advances by its height.
                int lineX = x + TextMetrics.toDots(
                        TextMetrics.alignOffset(item, TextMetrics.qrWidth(TextMetrics.qrHeight(item.getStyle().getQrSize())),
                                item.getStyle().getMargin() + columnWidth));
                content.append(TSPLHelper.qrCodeCommand(textString, item.getStyle().getQrSize(), QrCodeItem.ErrorLevel.M, lineX, y));
                y += TextMetrics.qrHeight(item.getStyle().getQrSize());
            }
        }
        // When there were no lines, the returned height equals the starting y.
        return new LayoutResult(y, content.toString());
    }

    private static String padText(PrintItem.PrintStyle style, String text, int space) {
        // Adds space spaces around text according to alignment: 0 appends them, 2 prepends them,
        // and 1 splits them with the odd extra on the right, so space 5 gives 2 before and 3
        // after. A null style behaves like 0, any other align value returns an empty string, and a
        // negative space adds nothing.
        StringBuilder sb = new StringBuilder();
        if (style != null) {
            switch (style.getAlign()) {
                case 0:
                    sb.append(text)
                            .append(TextWidthUtils.spaces(space))
                            .toString();
                    break;
                case 1:
                    int half = space / 2;
                    if (space % 2 != 0) {
                        sb.append(TextWidthUtils.spaces(half))
                                .append(text)
                                .append(TextWidthUtils.spaces(half + 1))
                                .toString();
                    } else {
                        sb.append(TextWidthUtils.spaces(half))
                                .append(text)
                                .append(TextWidthUtils.spaces(half))
                                .toString();
                    }
                    break;
                case 2:
                    sb.append(TextWidthUtils.spaces(space))
                            .append(text)
                            .toString();
                    break;
            }
        } else {
            sb.append(text)
                    .append(TextWidthUtils.spaces(space))
                    .toString();
        }
        return sb.toString();
    }

    /**
     * 一行的排版
     */
    public static String layoutAll(List<PrintItem> itemList, IPrinter.PagerType pagerType) {
        if (itemList == null || itemList.size() == 0) {
            return "";
        }

        StringBuilder content = new StringBuilder();
        int totalCount = totalCount(itemList);
        // Every column starts at the same y taken from TSPLHelper, while x advances by the column
        // width plus margin in dots, so the columns sit side by side. Each item must have a style
        // because its margin is read directly.
        int x = TSPLHelper.getCurrentX();
        List<LayoutResult> resultList = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            int y = TSPLHelper.getCurrentY();
            PrintItem item = itemList.get(i);
            // 该列占整行宽度的比例
            double unitPrice = calcUnitPrice(totalCount, item);
            int columnWidth = calcColumnWidth(item.getStyle(), unitPrice, pagerType);
            int recordWidth = columnWidth + item.getStyle().getMargin();
            LayoutResult result = layoutLine(itemList.get(i), columnWidth, x, y);
            x += TextMetrics.toDots(recordWidth);
            content.append(result.content);
            resultList.add(result);
        }

        // Moves the shared cursor to the lowest bottom among the columns so the next row starts
        // below the tallest one; resultList cannot be empty here because of the early return.
        TSPLHelper.setCurrentY(maxFirstY(resultList));

        return content.toString();
    }

    private static void fitColumns(List<PrintItem> itemList, IPrinter.PagerType pagerType,
                                   StringBuilder builder, int scale) {
        // The texts arrive already padded by layoutColumns. Any width the row still lacks against
        // getWidth() times 2 is divided evenly, and the remainder goes one space each to the first
        // columns. Example: a row width of 48 with texts totalling 41 over 3 columns gives 2
        // spaces each plus 1 more on the first column. The items are new objects made by
        // layoutColumns, so setText leaves the caller's list untouched. The list must be
        // non-empty.
        int colunmsWidth = 0;
        int fillWidth = 0;
        int sumWidth = 0;
        for (int j = 0; j < itemList.size(); j++) {
            if (!TextUtils.isEmpty(itemList.get(j).getText())) {
                sumWidth += TextWidthUtils.displayWidth(itemList.get(j).getText());
            }
        }
        colunmsWidth = pagerType.getWidth() * 2;
        if (colunmsWidth > sumWidth) {
            fillWidth = colunmsWidth - sumWidth;
            fillWidth = fillWidth / itemList.size();
            int left = (colunmsWidth - sumWidth) - fillWidth * itemList.size();
            if (left > 0) {
                left = left % itemList.size();
            }
            for (int j = 0; j < itemList.size(); j++) {
                itemList.get(j)
                        .setText(padText(itemList.get(j).getStyle(), itemList.get(j).getText(), fillWidth));
            }
            for (int i = 0; i < left; i++) {
                itemList.get(i)
                        .setText(padText(itemList.get(i).getStyle(), itemList.get(i).getText(), 1));
            }
        }

        for (int i = 0; i < itemList.size(); i++) {
            builder.append(itemList.get(i).getText());

            // The newline follows only the last column, ending the row.
            if (i == itemList.size() - 1) {
                builder.append("\n");
            }
        }
    }

    public static void splitLine(List<String> itemList, String text, int colWidth,
                                 PrintItem.PrintStyle style) {
        // Type 1 text that fits is added as it is. With overflowMode 0 the text is cut at
        // indexAtWidth and the rest is split again recursively, so width 4 turns "abcdefghij" into
        // "abcd", "efgh" and "ij". Each step must cut at least one character, which holds whenever
        // colWidth is at least 2. Other modes add one ellipsized line. Type 2 is added unchanged,
        // and other types add nothing.
        if (style.getType() == 1) {

            if (TextWidthUtils.displayWidth(text) <= colWidth) {
                itemList.add(text);
            } else {
                //字符串显示宽度超过规定长度 并且 没有省略号 时
                if (style.getOverflowMode() == 0) {
                    String subString = text.substring(0, TextWidthUtils.indexAtWidth(colWidth, text));
                    itemList.add(subString);
                    splitLine(itemList, text.substring(TextWidthUtils.indexAtWidth(colWidth, text), text.length()), colWidth, style);
                } else { //字符串显示宽度超过规定长度 并且 单行显示 时
                    // Any other mode keeps a single line that ends with an ellipsis.
                    text = TextWidthUtils.ellipsize(text, colWidth, style.getFontSize());
                    itemList.add(text);
                }
            }
        } else if (style.getType() == 2) {
            itemList.add(text);
        }
    }

    /**
     * 按列排版一行，超出列宽的文字放到下一行继续排版
     */
    public static void layoutColumns(List<PrintItem> itemList, StringBuilder sb,
                                     IPrinter.PagerType pagerType, int scale_size) {
        if (itemList == null || itemList.size() == 0) {
            return;
        }

        // Each column's text is padded to its width. On overflow, the text is ellipsized with
        // template key 1 when overflowMode is nonzero; otherwise it is cut and the rest is stored
        // in remain_itemList. Every column gets a remainder entry, empty when nothing overflowed,
        // so positions stay aligned on the next line. Example: two columns of width 10 holding
        // "abcdefghijkl" and "xy" give "abcdefghij" and "xy" now, then "kl" and a blank column on
        // the next line.
        int totalCount = totalCount(itemList);
        List<PrintItem> remain_itemList = new ArrayList<>();//换到下一行的文字
        List<PrintItem> required_itemList = new ArrayList<>();//输出的内容

        boolean fitColunm = true;

        for (int i = 0; i < itemList.size(); i++) {
            PrintItem item = itemList.get(i);
            int itemWidth = TextWidthUtils.displayWidth(item.getText());
            String text = "";
            String remain_text = "";
            double unitPrice = calcUnitPrice(totalCount, item);
            int colWidth = calcColumnWidth(item.getStyle(), unitPrice, pagerType);
            // A scale other than 1 is accepted only for a single column, whose text is written
            // unpadded on its own line and never wrapped.
            if (scale_size != 1) {
                fitColunm = false;
                if (itemList.size() > 1) {
                    throw new IllegalArgumentException("不支持多列字体放大缩小");
                }
                text = item.getText();
            } else {
                if (itemWidth <= colWidth) { // 字符串长度小于规定长度时
                    text = (padText(item.getStyle(), item.getText(), colWidth - itemWidth));
                } else {  // 字符串长度大于规定长度时
                    if (item.getStyle() != null && item.getStyle().getOverflowMode() != 0) {
                        String ellipsized = TextWidthUtils.ellipsize(item.getText(), colWidth, 1);
                        text = padText(item.getStyle(), ellipsized, remainingWidth(ellipsized, colWidth));
                    } else {
                        text = item.getText().substring(0, TextWidthUtils.indexAtWidth(colWidth, item.getText()));
                        text = padText(item.getStyle(), text, remainingWidth(text, colWidth));
                        remain_text = (item.getText().substring(TextWidthUtils.indexAtWidth(colWidth, itemList.get(i).getText()), itemList.get(i).getText().length()));
                    }
                }
                remain_itemList.add(new PrintItem(remain_text, item.getStyle()));
            }
            required_itemList.add(new PrintItem(text, item.getStyle()));
        }
        // Recursion stops once every remainder is empty, since each pass consumes the prefixes it
        // cut.
        if (fitColunm) {
            fitColumns(required_itemList, pagerType, sb, scale_size);
            if (hasNonEmptyText(remain_itemList)) {
                layoutColumns(remain_itemList, sb, pagerType, scale_size);
            }
        } else if (required_itemList != null && required_itemList.size() > 0) {
            sb.append(required_itemList.get(0).getText()).append("\n");
        }
    }

    /**
     * Sorts by descending height, reordering the list in place, and returns the first entry; the
     * list must be non-empty.
     */
    private static int maxFirstY(List<LayoutResult> resultList) {
        Collections.sort(resultList, new Comparator<LayoutResult>() {
            @Override
            public int compare(LayoutResult o1, LayoutResult o2) {
                return o2.height - o1.height;
            }
        });
        return resultList.get(0).height;

    }

    private static boolean hasNonEmptyText(List<PrintItem> itemList) {
        if (itemList == null || itemList.size() <= 0) return false;
        for (PrintItem item : itemList) {
            if (!TextUtils.isEmpty(item.getText())) {
                return true;
            }
        }
        return false;
    }
}
