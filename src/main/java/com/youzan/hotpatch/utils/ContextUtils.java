package com.youzan.hotpatch.utils;

import android.content.Context;

/**
 * Holds the application context for the model classes that have none.
 */
public class ContextUtils {
    private static Context context;

    public static void init(Context context) {
        ContextUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
