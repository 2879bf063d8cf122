/*
 * Drives the WangPos built-in 58 mm printer through a PrinterManager made from the given context.
 * Both the status read and the print call return status values, which toCode maps to print result
 * codes.
 */
package com.youzan.cashier.support.oem.wangpos;

import android.content.Context;

import com.wangpos.sdk.printer.PrinterManager;
import com.youzan.cashier.support.core.DeviceException;
import com.youzan.cashier.support.oem.BuiltInPrinter;

/**
 * The WangPos built-in printer, reached through the WangPos printer SDK.
 */
public class WangPosPrinter extends BuiltInPrinter {

    private final PrinterManager printer;

    public WangPosPrinter(Context context) {
        super(PagerType.PAGER_WIDTH_58);
        printer = new PrinterManager(context);
    }

    @Override
    protected int readStatus() {
        return toCode(printer.getStatus());
    }

    @Override
    protected void send(byte[] job) throws DeviceException {
        // The print call's return value is mapped, and any code other than 0 fails the job with
        // that code.
        int code = toCode(printer.printRaw(job));
        if (code != 0) {
            throw new DeviceException(code, "print failed");
        }
    }

    private static int toCode(int status) {
        switch (status) {
            case PrinterManager.STATUS_OK:
                return 0;
            case PrinterManager.STATUS_NO_PAPER:
                return 2;
            case PrinterManager.STATUS_BUSY:
                return 4;
            case PrinterManager.STATUS_NOT_CONNECTED:
                return 1;
            default:
                // Unlisted statuses map to 5, not 1, so both prepare and send fail with code 5 for
                // them.
                return 5;
        }
    }

    @Override
    public String getName() {
        return "WangPosPrinter";
    }
}
