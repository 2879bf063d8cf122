package com.youzan.cashier.support.model;

import com.youzan.cashier.support.core.PrintStyle;

import java.util.List;

/**
 * A run of items printed with one section style.
 */
public class PrintSection {

    public PrintStyle style;

    public List<PrintItem> items;
}
