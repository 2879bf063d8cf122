package com.youzan.cashier.support.core;

/**
 * A paired Bluetooth printer: a receipt printer (ESC) or a label printer (TSPL) at an address.
 */
public class BluetoothPrinter extends BTPrinter {

    public BluetoothPrinter(String address, PagerType pagerType, Protocol protocol) {
        this.connection = new BTConnection(address);
        this.pagerType = pagerType;
        this.protocol = protocol;
    }
}
