/*
 * A single eagerly created instance reads and writes terminal settings through SharedPrefsUtil,
 * each getter looking up one fixed key. The sign-on thread takes the terminal and merchant numbers
 * and the host address from it to reach the payment host.
 */
package com.youzan.pay.channel_sdk.device2;

import android.content.Context;

import com.youzan.pay.channel_sdk.bean.ChannelType;
import com.youzan.pay.channel_sdk.util.SharedPrefsUtil;

/**
 * The terminal's settings, kept in the "share_data" preferences: merchant and terminal numbers,
 * merchant name, acquiring channel, the payment host, and the service code and date saved after a
 * sale. The host defaults to the settings payhost.host (127.0.0.1) and payhost.port.
 */
public class PosTerminalHelper {
    public static final String KEY_MERCHANT_NO = "posMerchantNo";
    public static final String KEY_TERMINAL_NO = "posTerminalNo";
    public static final String KEY_MERCHANT_NAME = "posMerchantName";
    public static final String KEY_CHANNEL = "posChannelType";
    public static final String KEY_HOST = "posHost";
    public static final String KEY_PORT = "posPort";
    private static final String KEY_SERVICE_CODE = "posServiceCode";
    private static final String KEY_DATE = "posSavedDate";

    /**
     * Created when the class loads and holds no state besides the key names, so all calls share
     * the stored preferences.
     */
    private static final PosTerminalHelper instance = new PosTerminalHelper();

    public static PosTerminalHelper getInstance() {
        return instance;
    }

    /**
     * Passes "" as the default and casts the answer to String, so a key read here must hold a
     * String.
     */
    private String get(Context context, String key) {
        return (String) SharedPrefsUtil.getValue(context, key, "");
    }

    /**
     * TL unless another channel's name is saved.
     */
    public ChannelType getChannelType(Context context) {
        String name = get(context, KEY_CHANNEL);
        // A saved name must match a ChannelType constant exactly, "TL" or "GATEWAY"; any other
        // non-empty text makes valueOf throw IllegalArgumentException.
        return name.isEmpty() ? ChannelType.TL : ChannelType.valueOf(name);
    }

    public String getMerchantNo(Context context) {
        return get(context, KEY_MERCHANT_NO);
    }

    public String getMerchantId(Context context) {
        return getMerchantNo(context);
    }

    public String getTerminalNo(Context context) {
        return get(context, KEY_TERMINAL_NO);
    }

    public String getMerchantName(Context context) {
        return get(context, KEY_MERCHANT_NAME);
    }

    public String getHost(Context context) {
        return (String) SharedPrefsUtil.getValue(context, KEY_HOST, System.getProperty("payhost.host", "127.0.0.1"));
    }

    public int getPort(Context context) {
        // The port falls back to the payhost.port system property, and to 0 when that property is
        // absent or not a number; the stored value is cast to Integer.
        return (Integer) SharedPrefsUtil.getValue(context, KEY_PORT, Integer.getInteger("payhost.port", 0));
    }

    public String getSavedDate(Context context) {
        return get(context, KEY_DATE);
    }

    public void saveDate(Context context, String date) {
        SharedPrefsUtil.putValue(context, KEY_DATE, date);
    }

    public void saveServiceCode(Context context, String serviceCode) {
        SharedPrefsUtil.putValue(context, KEY_SERVICE_CODE, serviceCode);
    }
}
