/*
 * Defines the common contract for payment channels and picks one from a CashierSetting. deviceType
 * 1 leads to a card channel chosen by channelType, and every other deviceType leads to an
 * UnsupportedChannel with no device. Callers then use initDevice, startDevice, pay and isReady on
 * the returned channel, which reports progress by posting messages to the Handler it is given.
 */
package com.youzan.pay.sdk.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.device2.PaymentDevice;
import com.youzan.pay.sdk.device.CloudposPaymentDevice;

import java.util.HashMap;

public abstract class BaseChannel {

    /**
     * Null whenever create returns an UnsupportedChannel for a deviceType other than 1, so code
     * reached that way must not use it.
     */
    final PaymentDevice gateway;
    final CashierSetting setting;

    public BaseChannel(PaymentDevice gateway, CashierSetting setting) {
        this.gateway = gateway;
        this.setting = setting;
    }


    public static BaseChannel create(CashierSetting setting) {

        // Example: deviceType 1 with channelType 4 yields a JalraRixChannel, while deviceType 2 or
        // 7 yields an UnsupportedChannel whatever the channelType.
        switch (setting.deviceType) {
            case 1:
                return createCardChannel(setting);

            case 2:
                return createUnsupported(setting);

            default:
                return new UnsupportedChannel(null, setting);
        }
    }

    /**
     * Each card channel gets its own CloudposPaymentDevice, including the unsupported fallback.
     * channelTypes 1 and 4 both use JalraRixChannel.
     */
    private static BaseChannel createCardChannel(CashierSetting setting) {
        switch (setting.channelType) {

            case 2:
                return new TlCardChannel(new CloudposPaymentDevice(setting), setting);

            case 1:
            case 4:
                return new JalraRixChannel(new CloudposPaymentDevice(setting), setting);

            default:
                return new UnsupportedChannel(new CloudposPaymentDevice(setting), setting);

        }
    }

    private static BaseChannel createUnsupported(CashierSetting setting) {
        return new UnsupportedChannel(null, setting);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true as soon as any listed network is CONNECTED; a null array, or no connected
        // entry, gives false.
        NetworkInfo[] networks = cm.getAllNetworkInfo();
        if (networks != null) {
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo.State state = networks[i].getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    public abstract boolean isSupported();

    public abstract boolean initDevice(final Context context);

    public abstract void startDevice(final Context context, HashMap<String, String> payload, Handler notifyHandler);

    public abstract PayResult pay(Context context, HashMap<String, String> payload, Handler notifyHandler);

    public abstract boolean isReady(Context context);

    protected void postMessage(Handler handler, int what, Object obj) {
        // Message.obtain binds the message to this handler, so the handler must not be null; what
        // and obj are delivered as given.
        handler.sendMessage(Message.obtain(handler, what, obj));
    }

}
