/*
 * Reads and writes string and int values in the private preferences file named "hotpatch". Every
 * call reopens that file by name through the given context, so callers share state only through
 * its keys.
 */
package com.youzan.hotpatch.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The hot patch state kept across starts (patch ids and versions, report and debug states).
 */
public class PrefsUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hotpatch", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once, so a read right after sees the new value,
        // but the disk write happens in the background and can be lost if the process dies first.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int get(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
