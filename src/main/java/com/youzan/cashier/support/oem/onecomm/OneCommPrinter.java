/*
 * Drives the OneComm A8 built-in 58 mm printer through an A8PosPrinter made from the given
 * context. Printer status values map to print result codes.
 */
package com.youzan.cashier.support.oem.onecomm;

import android.content.Context;

import com.onecomm.a8pos.A8PosPrinter;
import com.youzan.cashier.support.core.DeviceException;
import com.youzan.cashier.support.oem.BuiltInPrinter;

import java.io.IOException;

/**
 * The OneComm A8 built-in printer, reached through the OneComm printer SDK.
 */
public class OneCommPrinter extends BuiltInPrinter {

    private final A8PosPrinter printer;

    public OneCommPrinter(Context context) {
        super(PagerType.PAGER_WIDTH_58);
        printer = new A8PosPrinter(context);
    }

    @Override
    protected int readStatus() {
        switch (printer.status()) {
            case A8PosPrinter.READY:
                return 0;
            case A8PosPrinter.OUT_OF_PAPER:
                return 2;
            case A8PosPrinter.BUSY:
                return 4;
            default:
                // Any status not listed counts as not connected, so prepare refuses the job with
                // code 1.
                return 1;
        }
    }

    @Override
    protected void send(byte[] job) throws DeviceException {
        try {
            // The write's outcome is not read back: only an IOException marks the job failed, with
            // code 5.
            printer.write(job);
        } catch (IOException e) {
            throw new DeviceException(5, e);
        }
    }

    @Override
    public String getName() {
        return "OneCommPrinter";
    }
}
