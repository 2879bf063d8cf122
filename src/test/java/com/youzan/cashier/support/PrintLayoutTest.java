/*
 * Renders single receipt items directly through PrintItem.render for 58 mm paper and decodes the
 * bytes as GB18030, so each expected string shows the exact column padding. Half-width characters
 * take one column and each Chinese character takes two; a label-and-value line splits the 32
 * columns into 11 and 21. TSPL rendering also moves TSPLHelper's current Y, so the second label
 * assertion depends on the first having run.
 */
package com.youzan.cashier.support;

import static org.junit.Assert.assertEquals;

import com.youzan.cashier.support.core.IPrinter;
import com.youzan.cashier.support.core.PrintStyle;
import com.youzan.cashier.support.model.PrintItem;
import com.youzan.cashier.support.model.PrintLine;
import com.youzan.cashier.support.model.PrintText;
import com.youzan.cashier.support.model.StyledText;
import com.youzan.cashier.support.utils.TSPLHelper;
import com.youzan.cashier.support.utils.TextWidthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

/**
 * How a receipt line is laid out on 58 mm paper (32 half-width characters): ESC/POS text and TSPL
 * label commands.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintLayoutTest {

    private static final IPrinter.PagerType PAPER = IPrinter.PagerType.PAGER_WIDTH_58;

    @Test
    public void pairedLineKeepsColumnsWrapsTheValueCutsTheLabelAndMasksTheName() {
        // a label, a third of the line, cut with an ellipsis; a value, the rest, right-aligned, wrapped
        assertEquals("会员卡号   NO.202401011234567890\n" + spaces(27) + "12345\n",
                esc(paired("会员卡号", "NO.20240101123456789012345")));
        // The label is wider than 11 columns, so it is cut: the cut text with its ellipsis takes
        // 10 columns, and the 17 spaces are 1 of label padding plus 16 before the 5-column value.
        assertEquals("会员卡余…" + spaces(17) + "12.00\n", esc(paired("会员卡余额抵扣", "12.00")));
        // maskText with 1 keeps the first and last characters and stars those between them: four
        // characters give 欧**明, and three give 张*三.
        assertEquals("会员" + spaces(22) + "欧**明\n", esc(paired("会员", TextWidthUtils.maskText("欧阳小明", 1))));
        assertEquals("张*三", TextWidthUtils.maskText("张小三", 1));
    }

    @Test
    public void wholeLinesCentreTheirText() {
        PrintStyle section = new PrintStyle();
        // A one-character PrintText is repeated across all 32 columns.
        assertEquals(repeat("-", 32) + "\n", render(new PrintText("-"), section, IPrinter.Protocol.ESC));
        // 8 columns of text centred in 32 leave 12 spaces on each side; the 门店 line below leaves
        // 14.
        assertEquals(spaces(12) + "谢谢惠顾" + spaces(12) + "\n",
                render(new PrintText(" ").setText("谢谢惠顾"), section, IPrinter.Protocol.ESC));
        assertEquals(spaces(14) + "门店" + spaces(14) + "\n", render(new PrintLine().append(
                new StyledText("门店", new StyledText.TextStyle().setTextAlign(1))), section, IPrinter.Protocol.ESC));
        // a double-size section: no padding, the printer centres the line
        assertEquals("美业门店\n", render(new PrintLine().append(
                new StyledText("美业门店", new StyledText.TextStyle().setTextAlign(1))),
                new PrintStyle().setAlign(2).setCharWidth(1), IPrinter.Protocol.ESC));
    }

    @Test
    public void labelLinePlacesEachColumnInDots() {
        TSPLHelper.offset(150, 20);
        assertEquals("TEXT 0,0,\"TSS24.BF2\",0,1,1,\"合计\"\r\n"
                        + "TEXT 312,0,\"TSS24.BF2\",0,1,1,\"12.00\"\r\n",
                render(paired("合计", "12.00"), new PrintStyle(), IPrinter.Protocol.TSPL));
        // One TSPL line advances the current Y by 30 dots, and the next render starts from there,
        // so its two lines sit at 30 and 60. At 12 dots per column, "ab" starts at 384 - 24 = 360
        // and "abcd" starts at 384 - 48 = 336.
        assertEquals(30, TSPLHelper.getCurrentY());
        // each line of a right-aligned column ends at the column's right edge (384 dots)
        assertEquals("TEXT 360,30,\"TSS24.BF2\",0,1,1,\"ab\"\r\n"
                        + "TEXT 336,60,\"TSS24.BF2\",0,1,1,\"abcd\"\r\n",
                render(new PrintLine().append(new PrintItem("ab\nabcd", new PrintItem.PrintStyle().align(3))),
                        new PrintStyle(), IPrinter.Protocol.TSPL));
    }

    /** A label-and-value line as the receipts build it. */
    private static PrintLine paired(String label, String value) {
        return new PrintLine()
                .append(new PrintItem(label, new PrintItem.PrintStyle().font(0).size(3).align(1)))
                .append(new PrintItem(value, new PrintItem.PrintStyle().font(2).size(0).align(3)));
    }

    private static String esc(PrintItem item) {
        return render(item, new PrintStyle(), IPrinter.Protocol.ESC);
    }

    private static String render(PrintItem item, PrintStyle section, IPrinter.Protocol protocol) {
        return new String(item.render(PAPER, null, section, protocol), Charset.forName("GB18030"));
    }

    private static String spaces(int n) {
        return repeat(" ", n);
    }

    private static String repeat(String s, int n) {
        // Builds n copies of s by replacing each of n '\0' characters.
        return new String(new char[n]).replace("\0", s);
    }
}
