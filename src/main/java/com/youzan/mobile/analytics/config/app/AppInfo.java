package com.youzan.mobile.analytics.config.app;

import android.content.Context;

/**
 * The app's key and channel for the TalkingData tracker.
 */
public class AppInfo {
    public final Context context;
    public final String appKey;
    public final String channel;

    public AppInfo(Context context, String appKey, String channel) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.channel = channel;
    }
}
