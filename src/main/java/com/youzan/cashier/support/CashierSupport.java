package com.youzan.cashier.support;

import android.content.Context;

/**
 * Entry point of the cashier device support: sets up the device registry once per process.
 */
public class CashierSupport {

    public static void init(Context context) {
        DeviceManager.init(context);
    }
}
