/*
 * Reads the printer status through the UnionPay cloud POS terminal. Each call looks the printer
 * device up again, opens it, queries it and closes it.
 */
package com.youzan.pay.channel_sdk.util;

import android.content.Context;

import com.unionpay.cloudpos.DeviceException;
import com.unionpay.cloudpos.POSTerminal;
import com.unionpay.cloudpos.printer.Format;
import com.unionpay.cloudpos.printer.PrinterDevice;

public class PrinterHelper {
    private PrinterDevice printerDevice;
    private Format printFormat;

    public int queryPrinterStatus(Context context) {
        printerDevice = (PrinterDevice) POSTerminal.getInstance(context)
                .getDevice("cloudpos.device.printer");
        printFormat = new Format();

        // Stays -1 when open, queryStatus or close throws DeviceException.
        int status = -1; // default status
        try {
            printerDevice.open();
            try {
                status = printerDevice.queryStatus();
            } finally {
                printerDevice.close();
            }
        } catch (DeviceException e) {
            e.printStackTrace();
        }

        return status;
    }
}
