/*
 * Mutable, chainable set of layout settings attached to a print section. AbsPrinter copies it per
 * item with clone() and overrides the print mode. addEscStyle reads charWidth, align, printMode
 * and typeface to build ESC/POS commands.
 */
package com.youzan.cashier.support.core;

import android.graphics.Typeface;
import android.support.annotation.IntRange;

public class PrintStyle {

    /**
     * Defaults to 1, which addEscStyle treats like 0: normal size text.
     */
    private int align = 1;
    private int printMode = 0;
    private int density = 0;
    private int[] tabStops;
    private int indent;
    private String text;
    private int charWidth;
    private int scale;
    private Typeface typeface;
    private int lineSpacing;

    public int getAlign() {
        return align;
    }

    public PrintStyle setText(String text) {
        this.text = text;
        return this;
    }

    public PrintStyle setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public PrintStyle setDensity(int density) {
        this.density = density;
        return this;
    }

    public PrintStyle setTabStops(int[] tabStops) {
        this.tabStops = tabStops;
        return this;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public PrintStyle setPrintMode(int mode) {
        this.printMode = mode;
        return this;
    }

    public int[] getTabStops() {
        return tabStops;
    }

    public PrintStyle setAlign(int align) {
        this.align = align;
        return this;
    }

    public int getIndent() {
        return indent;
    }

    public PrintStyle setIndent(int indent) {
        this.indent = indent;
        return this;
    }

    public String getText() {
        return text;
    }

    public PrintStyle setCharWidth(int charWidth) {
        this.charWidth = charWidth;
        return this;
    }

    public int getCharWidth() {
        return charWidth;
    }

    /**
     * The range annotation is only a lint hint; nothing is checked at run time, and the field
     * stays 0 until set.
     */
    public PrintStyle setScale(@IntRange(from = 1) int scale) {
        this.scale = scale;
        return this;
    }

    public int getScale() {
        return scale;
    }

    public PrintStyle setLineSpacing(int yigao) {
        this.lineSpacing = yigao;
        return this;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getPrintMode() {
        return printMode;
    }

    @Override
    public Object clone() {
        return new PrintStyle()
                .setPrintMode(this.getPrintMode())
                .setCharWidth(this.getCharWidth())
                .setAlign(this.getAlign())
                .setDensity(this.getDensity())
                .setIndent(this.getIndent())
                .setTabStops(this.getTabStops())
                .setLineSpacing(this.getLineSpacing())
                .setScale(this.getScale())
                .setTypeface(this.getTypeface())
                .setText(this.getText());
    }

    public int getDensity() {
        return density;
    }
}
