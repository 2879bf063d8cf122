/*
 * Stand-in: the OneComm A8 POS printer SDK, with the calls that OneCommPrinter makes. Its paper end
 * is PrinterFarEnd "onecomm" (settings printer.onecomm.file, printer.onecomm.state).
 */
package com.onecomm.a8pos;

import android.content.Context;

import java.io.IOException;

import standin.devices.PrinterFarEnd;

public class A8PosPrinter {

    public static final int READY = 0;
    public static final int OUT_OF_PAPER = 1;
    public static final int BUSY = 2;
    public static final int OFFLINE = 3;

    private final PrinterFarEnd printer = new PrinterFarEnd("onecomm");

    public A8PosPrinter(Context context) {
    }

    public int status() {
        String state = printer.state();
        return PrinterFarEnd.NO_PAPER.equals(state) ? OUT_OF_PAPER
                : PrinterFarEnd.BUSY.equals(state) ? BUSY
                : PrinterFarEnd.OFF.equals(state) ? OFFLINE : READY;
    }

    /** Prints raw ESC/POS bytes; fails when the printer is not ready. */
    public void write(byte[] data) throws IOException {
        if (!PrinterFarEnd.READY.equals(printer.receive(data))) {
            throw new IOException("printer not ready: " + status());
        }
    }
}
