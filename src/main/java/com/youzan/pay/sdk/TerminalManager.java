/*
 * Holds one process-wide BaseCashier chosen for the device the app runs on. init builds the
 * singleton with a null setting, so the cashier is picked by the Build brand and model checks and
 * given the caller's SettingProvider. createCashier instead picks by setting.deviceType and wraps
 * that setting in a FixedSettingProvider. Static helpers detect the device kind and read the
 * serial number that BaseCashier.loadSetting passes to the provider.
 */
package com.youzan.pay.sdk;

import android.content.Context;
import android.os.Build;

import com.unionpay.cloudpos.POSTerminal;
import com.youzan.pay.sdk.cashier.SunMiCashier2;
import com.youzan.pay.sdk.cashier.UnsupportedCashier;
import com.youzan.pay.sdk.cashier.JalraRixCashier2;

import java.lang.reflect.Method;

public class TerminalManager {

    private static TerminalManager instance = null;

    private BaseCashier cashier = null;

    private TerminalManager(CashierSetting setting, SettingProvider settingProvider) {
        if (setting == null) {
            this.cashier = createDefaultCashier(settingProvider);
        } else {
            this.cashier = createCashier(setting);
        }
    }

    public static BaseCashier getCashier() {
        // instance stays null until init runs, so calling this first throws NullPointerException.
        return instance.cashier;
    }

    private BaseCashier createCashier(CashierSetting setting) {
        BaseCashier cashier;
        // 1: WPOS, 2: SUNMI
        switch (setting.deviceType) {
            // These codes match getDeviceType: 1 and 2 are the two known devices, and any other
            // value gets an UnsupportedCashier.
            case 1:
                cashier = new JalraRixCashier2(new SettingProvider.FixedSettingProvider(setting));
                break;
            case 2:
                cashier = new SunMiCashier2(new SettingProvider.FixedSettingProvider(setting));
                break;
            default:
                cashier = new UnsupportedCashier(new SettingProvider.FixedSettingProvider(setting));
                break;
        }
        return cashier;
    }


    public static String getSerialNumber(Context context) {
        // Devices matching neither check get an empty string. On the isSunmi path the result is
        // null when the reflective read fails.
        return isSunmi() ? getSystemSerial() :
                (isWpos() ? readPosSerialNumber(context) : "");
    }

    /**
     * 根据设备类型初始化收银机
     * @param settingProvider 设置提供者
     * @return 是否初始化成功
     */
    public static boolean init(SettingProvider settingProvider) {
        // Each call replaces the singleton, which drops the earlier cashier and its cached
        // setting.
        instance = new TerminalManager(null, settingProvider);
        return true;
    }

    private BaseCashier createDefaultCashier(SettingProvider settingProvider) {
        return isWpos() ? new JalraRixCashier2(settingProvider) : (isSunmi() ? new SunMiCashier2(settingProvider) : new UnsupportedCashier(settingProvider));
    }

    public static String readPosSerialNumber(Context context) {
        POSTerminal posTerminal = POSTerminal.getInstance(context);
        return posTerminal.getTerminalSpec().getSerialNumber();
    }

    public static boolean isPos() {
        return isSunmi() || isWpos();
    }

    public static boolean isSunmi() {
        // Appending an empty string turns a null Build field into the text null, so toUpperCase
        // cannot throw.
        String deviceBrand = Build.BRAND + "";
        String deviceModel = Build.MODEL + "";
        return deviceBrand.toUpperCase().startsWith("SUNMI") && deviceModel.toUpperCase().startsWith("P1N");
    }

    public static boolean isWpos() {
        String deviceModel = Build.MODEL + "";
        return deviceModel.toUpperCase().startsWith("WPOS");
    }

    public static String getSystemSerial() {
        String serialID = null;
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection. Any
            // failure is swallowed and null is returned.
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            serialID = (String) method.invoke(clazz, "ro.serialno");
        } catch (Exception ignored) {
        }

        return serialID;
    }

    public static int getDeviceType() {
        return isSunmi() ? 2 : isWpos() ? 1 : 0;
    }

}
