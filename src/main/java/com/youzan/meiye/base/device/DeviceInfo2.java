/*
 * A lazily created singleton that reports a device type code and an OS name. The nested holder
 * class builds the instance only when getInstance first runs. Both getDeviceType, outside its
 * first branch, and getOsName call AppHolder.getInstance, so AppHolder must be initialized first.
 */
package com.youzan.meiye.base.device;

import android.os.Build;

import com.youzan.cashier.support.utils.DeviceHelper;
import com.youzan.meiye.base.AppHolder;
import com.youzan.mobile.analytics.Analytics;
import com.youzan.mobile.zanlog.ZanLog;

public class DeviceInfo2 {

    private static class DeviceInfoHolder {
        public static final DeviceInfo2 instance = new DeviceInfo2();
    }


    private DeviceInfo2() {
    }

    public static DeviceInfo2 getInstance() {
        return DeviceInfoHolder.instance;
    }

    /**
     * Returns "1" for cashier-supported hardware or the matched handheld model. Otherwise it
     * returns "11" for a debug config, then "16" for a call-type app, then "10". A debug call app
     * therefore gets "11".
     */
    public String getDeviceType() {
        if (DeviceHelper.isCashierSupported() || isSunmi()) {
            return "1";
        } else {
            if (AppHolder.getInstance().isDebugConfig()) {
                return "11";
            } else if (AppHolder.getInstance().isCallApp()) {
                return "16";
            }
            return "10";
        }
    }

    public boolean isSunmi() {
        // Appending "" turns a null Build value into "null", so toUpperCase cannot throw.
        String brand = Build.BRAND + "";
        String model = Build.MODEL + "";
        ZanLog.info("SwiperCardDevice", "brand=" + brand + ",model=" + model);
        return brand.toUpperCase().startsWith("SUNMI") && model.toUpperCase().startsWith("P1N");
    }

    public String getOsName() {
        return "Android" + Analytics.getDeviceInfo(AppHolder.getInstance().getContext());
    }

}
