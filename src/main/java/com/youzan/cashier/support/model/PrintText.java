package com.youzan.cashier.support.model;

import com.youzan.cashier.support.core.IPrinter;
import com.youzan.cashier.support.utils.TextWidthUtils;

import java.util.Collections;

/**
 * A whole line: the text centred between runs of the fill character, so {@code new PrintText("-")}
 * alone is a rule across the paper and {@code new PrintText(" ")} a blank line. A null fill is an
 * empty line feed.
 */
public class PrintText extends PrintItem {

    private final String fill;

    public PrintText(String fill) {
        super(null, new PrintItem.PrintStyle());
        this.fill = fill;
    }

    @Override
    public PrintText setText(String text) {
        super.setText(text);
        return this;
    }

    @Override
    public byte[] render(IPrinter.PagerType pagerType, Class<?> printerClass,
                         com.youzan.cashier.support.core.PrintStyle sectionStyle,
                         IPrinter.Protocol protocol) {
        String line = "";
        if (fill != null && fill.length() > 0) {
            String text = getText() == null ? "" : getText();
            int space = pagerType.getWidth() * 2 / textScale(sectionStyle) - TextWidthUtils.displayWidth(text);
            int count = Math.max(space, 0) / TextWidthUtils.displayWidth(fill);
            line = repeat(fill, count / 2) + text + repeat(fill, count - count / 2);
        }
        if (protocol == IPrinter.Protocol.TSPL) {
            return renderColumns(Collections.singletonList(new PrintItem(line, new PrintItem.PrintStyle())),
                    pagerType, sectionStyle, protocol);
        }
        return toBytes(line + "\n");
    }

    private static String repeat(String s, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(s);
        }
        return sb.toString();
    }
}
