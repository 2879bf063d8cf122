/*
 * Turns its text into a QR code. ESC/POS printers get four commands in a fixed order: module size,
 * error level, stored data, then print. TSPL labels instead lay the item out as a single column.
 * Module size defaults to 6 dots and error level to M.
 */
package com.youzan.cashier.support.model;

import com.youzan.cashier.support.core.IPrinter;
import com.youzan.cashier.support.utils.ByteUtils;
import com.youzan.cashier.support.utils.EscPosCommands;

import java.util.Collections;

/**
 * A QR code of the text.
 */
public class QrCodeItem extends PrintItem {

    /** Error correction levels, in the order the ESC/POS command numbers them. */
    public enum ErrorLevel {
        /**
         * The ordinal is the number sent, so L is 0 and H is 3; reordering these constants changes
         * the printed level.
         */
        L, M, Q, H
    }

    /** Module size in printer dots. */
    public enum Size {
        L(4), M(6), H(8);

        private final int dots;

        Size(int dots) {
            this.dots = dots;
        }
    }

    private ErrorLevel errorLevel = ErrorLevel.M;

    public QrCodeItem(String text) {
        super(text, new PrintItem.PrintStyle());
        getStyle().type = 2;
        getStyle().qrSize = Size.M.dots;
    }

    public QrCodeItem setSize(Size size) {
        getStyle().qrSize = size.dots;
        return this;
    }

    public QrCodeItem setErrorLevel(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
        return this;
    }

    @Override
    public byte[] render(IPrinter.PagerType pagerType, Class<?> printerClass,
                         com.youzan.cashier.support.core.PrintStyle sectionStyle,
                         IPrinter.Protocol protocol) {
        if (protocol == IPrinter.Protocol.TSPL) {
            // On TSPL the item goes to the column layout as its only column, with the section
            // style.
            return renderColumns(Collections.singletonList((PrintItem) this), pagerType, sectionStyle, protocol);
        }
        // Module size and error level are sent ahead of the data, so they are in place when the
        // code is stored and printed.
        byte[] bytes = ByteUtils.concat(EscPosCommands.setQrModuleSize(getStyle().getQrSize()),
                EscPosCommands.setQrErrorLevel(errorLevel.ordinal()));
        bytes = ByteUtils.concat(bytes, EscPosCommands.qrStoreData(getText()));
        return ByteUtils.concat(bytes, EscPosCommands.qrPrint(true));
    }
}
