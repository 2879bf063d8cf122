/*
 * Drives the Kivvi built-in 58 mm printer. Both readStatus and send call the Kivvi SDK and map its
 * result through toCode to the print result codes. A result the map does not list comes back as
 * -1, which also fails prepare.
 */
package com.youzan.cashier.support.oem.kivvi;

import com.talrivio.kivvidevicessdk.KvException;
import com.talrivio.kivvidevicessdk.a_2;
import com.youzan.cashier.support.core.DeviceException;
import com.youzan.cashier.support.oem.BuiltInPrinter;

/**
 * The Kivvi built-in printer, reached through the Kivvi devices SDK.
 */
public class KivviPrinter extends BuiltInPrinter {

    public KivviPrinter() {
        super(PagerType.PAGER_WIDTH_58);
    }

    @Override
    protected int readStatus() {
        try {
            return toCode(new a_2().c(a_2.CMD_PRINTER_STATUS));
        } catch (KvException e) {
            // A failed status read counts as not connected (1), so prepare refuses the job.
            return 1;
        }
    }

    @Override
    protected void send(byte[] job) throws DeviceException {
        int code;
        try {
            code = toCode(new a_2().send(a_2.CMD_PRINT_RAW, job));
        } catch (KvException e) {
            // An SDK error while sending reports code 1; a returned non-ready result fails with
            // its mapped code.
            throw new DeviceException(1, e);
        }
        if (code != 0) {
            throw new DeviceException(code, "print failed");
        }
    }

    private static int toCode(int result) {
        switch (result) {
            case a_2.OK:
                return 0;
            case a_2.PRINTER_NO_PAPER:
                return 2;
            case a_2.PRINTER_BUSY:
                return 4;
            case a_2.PRINTER_OFFLINE:
                return 1;
            default:
                return -1;
        }
    }

    @Override
    public String getName() {
        return "KivviPrinter";
    }
}
