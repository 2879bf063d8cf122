/*
 * Abstract terminal contract: create a crypto handler, start or cancel card reading that reports
 * through a Handler, and configure EMV data.
 */
package com.youzan.pay.sdk.device2;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

public abstract class PaymentDevice {
    public abstract CryptoHandler createCryptoHandler(Context context);

    public abstract boolean startCardReading(Context context, HashMap<String, String> map, Handler handler);

    public abstract boolean cancelReading(Context context);

    public abstract boolean configureEmv(Context context);
}
