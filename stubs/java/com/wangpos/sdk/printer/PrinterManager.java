/*
 * Stand-in: the WangPos (WPOS) printer SDK, with the calls that WangPosPrinter makes. Its paper end
 * is PrinterFarEnd "wangpos" (settings printer.wangpos.file, printer.wangpos.state).
 */
package com.wangpos.sdk.printer;

import android.content.Context;

import java.io.IOException;

import standin.devices.PrinterFarEnd;

public class PrinterManager {

    public static final int STATUS_OK = 0;
    public static final int STATUS_NO_PAPER = -1;
    public static final int STATUS_BUSY = -2;
    public static final int STATUS_NOT_CONNECTED = -3;
    public static final int STATUS_IO_ERROR = -4;

    private final PrinterFarEnd printer = new PrinterFarEnd("wangpos");

    public PrinterManager(Context context) {
    }

    public int getStatus() {
        return toStatus(printer.state());
    }

    /** Prints raw ESC/POS bytes; returns the status the job met. */
    public int printRaw(byte[] data) {
        try {
            return toStatus(printer.receive(data));
        } catch (IOException e) {
            return STATUS_IO_ERROR;
        }
    }

    private static int toStatus(String state) {
        return PrinterFarEnd.NO_PAPER.equals(state) ? STATUS_NO_PAPER
                : PrinterFarEnd.BUSY.equals(state) ? STATUS_BUSY
                : PrinterFarEnd.OFF.equals(state) ? STATUS_NOT_CONNECTED : STATUS_OK;
    }
}
