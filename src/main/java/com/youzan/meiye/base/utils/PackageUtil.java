/*
 * Checks by package name whether Alipay or WeChat is installed. isInstalled asks the
 * PackageManager and treats NameNotFoundException as not installed.
 */
package com.youzan.meiye.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps that links are handed to are installed.
 */
public class PackageUtil {

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags of 0 request no extra package detail; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
