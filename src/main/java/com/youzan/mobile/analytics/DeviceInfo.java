/*
 * Takes a snapshot of device details once, at construction, and turns it into one
 * semicolon-separated string in toString.
 */
package com.youzan.mobile.analytics;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * What the device says about itself: OS version, maker, model and screen size.
 */
class DeviceInfo {
    private final String osVersion;
    private final String manufacturer;
    private final String model;
    private final int widthPixels;
    private final int heightPixels;

    private DeviceInfo(Context context) {
        // Screen size comes from the display metrics at this moment, so a later rotation or resize
        // is not reflected in this object.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        osVersion = Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
    }

    static DeviceInfo from(Context context) {
        return new DeviceInfo(context);
    }

    @Override
    public String toString() {
        // Gives e.g. "13;maker;model;1080x2340": OS release, manufacturer, model, then width x
        // height in pixels.
        return osVersion + ";" + manufacturer + ";" + model + ";" + widthPixels + "x" + heightPixels;
    }
}
