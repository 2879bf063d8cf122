package com.youzan.cashier.support.model;

/**
 * A text column whose alignment is set directly (0 left, 1 centre, 2 right).
 */
public class StyledText extends PrintItem {

    public StyledText(String text, TextStyle style) {
        super(text, style);
    }

    public static class TextStyle extends PrintItem.PrintStyle {

        public TextStyle setTextAlign(int align) {
            this.align = align;
            return this;
        }
    }
}
