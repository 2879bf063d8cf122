/*
 * Fallback channel for unknown devices or channel types: every operation fails without touching
 * the device, which may be null.
 */
package com.youzan.pay.sdk.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.device2.PaymentDevice;

import java.util.HashMap;

public class UnsupportedChannel extends BaseChannel {


    public UnsupportedChannel(PaymentDevice gateway, CashierSetting setting) {
        super(gateway, setting);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean initDevice(Context context) {
        return false;
    }

    @Override
    public void startDevice(
            final Context context,
            HashMap<String, String> payload,
            Handler notifyHandler
    ) {

        // Posts what -2 straight to the handler rather than through postMessage, so a null handler
        // throws here.
        notifyHandler.sendMessage(Message.obtain(notifyHandler, -2, "不支持的设备或支付渠道"));

    }

    @Override
    public PayResult pay(
            Context context,
            HashMap<String, String> payload,
            Handler notifyHandler
    ) {

        PayResult payResult = new PayResult();
        payResult.setSuccess(false);
        // Reports the failure only through the returned result, with no network or device access
        // and no message to the handler.
        payResult.setMessage("不支持的设备或支付渠道");

        return payResult;

    }

    @Override
    public boolean isReady(Context context) {
        return false;
    }

}
