/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos.printer;

import com.unionpay.cloudpos.Device;
import com.unionpay.cloudpos.DeviceException;

public interface PrinterDevice extends Device {
    int STATUS_OK = 1;
    int STATUS_PAPER_OUT = -101;

    int queryStatus() throws DeviceException;

    void printlnText(Format format, String text) throws DeviceException;
}
