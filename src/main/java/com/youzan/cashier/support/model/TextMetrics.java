package com.youzan.cashier.support.model;

import com.youzan.cashier.support.utils.TextWidthUtils;

/**
 * Sizes on a label, for TSPL layout. Widths are counted in units of one half-width character of
 * the base font (a CJK character takes two); a unit is 12 dots wide and a line of the base font 24
 * dots high.
 */
public class TextMetrics {

    private static final int DOTS_PER_UNIT = 12;

    private static final int FONT_HEIGHT = 24;

    private static final int LINE_GAP = 6;

    /** Modules across a QR code of the size a receipt link takes (version 2, 25 modules). */
    private static final int QR_MODULES = 25;

    /**
     * With {@code fit} set, how many units of a font of {@code fontSize} fit in {@code width};
     * otherwise how many base units {@code width} units of that font take.
     */
    public static int scaleWidth(int width, int fontSize, boolean fit) {
        int scale = Math.max(fontSize, 1);
        return fit ? width / scale : width * scale;
    }

    public static int toDots(int width) {
        return width * DOTS_PER_UNIT;
    }

    /**
     * How far in from the column's left edge the item starts, for its alignment (0 left, 1 centre,
     * 2 right); never negative.
     */
    public static int alignOffset(PrintItem item, int measured, int width) {
        int space = Math.max(width - measured, 0);
        int align = item.getStyle() == null ? 0 : item.getStyle().getAlign();
        return align == 1 ? space / 2 : align == 2 ? space : 0;
    }

    public static int measureText(String text, int fontSize, boolean fit) {
        return scaleWidth(TextWidthUtils.displayWidth(text), fontSize, fit);
    }

    /** Dots from one line of the font to the next. */
    public static int lineHeight(int fontSize) {
        return FONT_HEIGHT * Math.max(fontSize, 1) + LINE_GAP;
    }

    /** The units that {@code dots} take, rounded up. */
    public static int qrWidth(int dots) {
        return (dots + DOTS_PER_UNIT - 1) / DOTS_PER_UNIT;
    }

    /** Dots down a QR code of modules {@code qrSize} dots wide. */
    public static int qrHeight(int qrSize) {
        return QR_MODULES * qrSize;
    }
}
