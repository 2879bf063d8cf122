/*
 * Printer contract: print() takes sections and returns an Observable, alongside paper-width and
 * protocol enums.
 */
package com.youzan.cashier.support.core;

import android.support.annotation.NonNull;

import com.youzan.cashier.support.model.PrintSection;

import java.util.List;

import rx.Observable;

public interface IPrinter extends IDevice {

    Observable<?> print(@NonNull List<PrintSection> items);

    enum PagerType {
        PAGER_WIDTH_48(13),
        PAGER_WIDTH_58(16),
        PAGER_WIDTH_80(24);

        private int width;

        PagerType(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Mutates the shared enum constant, so the new width applies everywhere that constant is
         * used in the process.
         */
        public void setWidth(int width) {
            this.width = width;
        }
    }

    enum Protocol {
        COMMON(1),
        ESC(2),
        TSPL(4);

        private int code;

        Protocol(int code) {
            this.code = code;
        }
    }
}
