package com.youzan.mobile.zannet;

import android.content.Context;

/**
 * The application context that the subscribers broadcast with; set by NetClient.init.
 */
public class NetConfig {
    private static final NetConfig INSTANCE = new NetConfig();

    private Context context;

    public static NetConfig getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }
}
