package com.youzan.cashier.support.model;

import com.youzan.cashier.support.core.IPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * Items printed side by side on one line, each in a column of its share of the width.
 */
public class PrintLine extends PrintItem {

    public final List<PrintItem> items = new ArrayList<>();

    public PrintLine append(PrintItem item) {
        items.add(item);
        return this;
    }

    @Override
    public byte[] render(IPrinter.PagerType pagerType, Class<?> printerClass,
                         com.youzan.cashier.support.core.PrintStyle sectionStyle,
                         IPrinter.Protocol protocol) {
        return renderColumns(items, pagerType, sectionStyle, protocol);
    }
}
