package com.youzan.cashier.support.model;

import com.youzan.cashier.support.core.IPrinter;
import com.youzan.cashier.support.utils.LabelLayout;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

/**
 * One thing to print: a text column with its own style. An item with no text is the printer's
 * beep (DeviceManager adds one for a job that asks for it).
 */
public class PrintItem {

    private static final byte[] ESC_BEEP = {0x1B, 0x42, 0x03, 0x02};

    private static final String TSPL_BEEP = "SOUND 3,100\r\n";

    private String text;

    private PrintStyle style;

    public PrintItem() {
    }

    public PrintItem(String text, PrintStyle style) {
        this.text = text;
        this.style = style;
    }

    public String getText() {
        return text;
    }

    public PrintItem setText(String text) {
        this.text = text;
        return this;
    }

    public PrintStyle getStyle() {
        return style;
    }

    /**
     * The bytes of this item for a printer: ESC/POS text lines (COMMON prints as ESC/POS) or TSPL
     * label commands placed at the label cursor of TSPLHelper.
     *
     * @param sectionStyle the section's style; a print mode 0 item in a section of size 2 or 3
     *                     (its align, as BTPrinter reads it) is laid out for that many times
     *                     wider characters
     */
    public byte[] render(IPrinter.PagerType pagerType, Class<?> printerClass,
                         com.youzan.cashier.support.core.PrintStyle sectionStyle, IPrinter.Protocol protocol) {
        if (text == null) {
            return protocol == IPrinter.Protocol.TSPL ? toBytes(TSPL_BEEP) : ESC_BEEP.clone();
        }
        return renderColumns(Collections.singletonList(this), pagerType, sectionStyle, protocol);
    }

    /**
     * Lays the items out side by side as one printed line (continued on further lines where a
     * column wraps).
     */
    protected static byte[] renderColumns(List<PrintItem> columns, IPrinter.PagerType pagerType,
                                          com.youzan.cashier.support.core.PrintStyle sectionStyle,
                                          IPrinter.Protocol protocol) {
        if (protocol == IPrinter.Protocol.TSPL) {
            return toBytes(LabelLayout.layoutAll(columns, pagerType));
        }
        StringBuilder sb = new StringBuilder();
        LabelLayout.layoutColumns(columns, sb, pagerType, textScale(sectionStyle));
        return toBytes(sb.toString());
    }

    protected static int textScale(com.youzan.cashier.support.core.PrintStyle sectionStyle) {
        return sectionStyle != null && sectionStyle.getPrintMode() == 0 && sectionStyle.getAlign() >= 2
                ? sectionStyle.getAlign() : 1;
    }

    protected static byte[] toBytes(String text) {
        return text.getBytes(Charset.forName("GB18030"));
    }

    /**
     * The style of one column. The builders take the values that the receipt lines pass:
     * {@code font(n)} is the column's share of the line against the other columns' (0 counts as
     * 1), {@code size(n)} what happens to text wider than the column (0 wraps it onto further
     * lines, 3 cuts it with an ellipsis), {@code align(n)} 1 left, 2 centre, 3 right.
     */
    public static class PrintStyle {

        protected int weight;

        protected int margin;

        /** 1 text, 2 QR code. */
        protected int type = 1;

        protected int fontSize = 1;

        protected int overflowMode;

        /** 0 left, 1 centre, 2 right. */
        protected int align;

        protected int qrSize;

        public PrintStyle font(int weight) {
            this.weight = weight;
            return this;
        }

        public PrintStyle size(int overflowMode) {
            this.overflowMode = overflowMode;
            return this;
        }

        public PrintStyle align(int align) {
            this.align = align - 1;
            return this;
        }

        public int getWeight() {
            return weight;
        }

        public int getMargin() {
            return margin;
        }

        public int getType() {
            return type;
        }

        public int getFontSize() {
            return fontSize;
        }

        public int getOverflowMode() {
            return overflowMode;
        }

        public int getAlign() {
            return align;
        }

        public int getQrSize() {
            return qrSize;
        }
    }
}
