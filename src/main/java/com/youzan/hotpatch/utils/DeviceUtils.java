package com.youzan.hotpatch.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    /**
     * Maker, build and incremental version of the system image.
     */
    public static String getRomInfo(Context context) {
        return Build.MANUFACTURER + "/" + Build.DISPLAY + "/" + Build.VERSION.INCREMENTAL;
    }

    /**
     * A token made once per installation and kept in the preferences; the patch server tells
     * devices apart by it.
     */
    public static synchronized String getDeviceToken(Context context) {
        String token = PrefsUtils.getString(context, "device_token", "");
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString();
            PrefsUtils.putString(context, "device_token", token);
        }
        return token;
    }
}
