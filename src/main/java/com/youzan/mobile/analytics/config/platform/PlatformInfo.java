/*
 * Holds the app id and channel for the growing-analytics tracker, keeping only the application
 * context.
 */
package com.youzan.mobile.analytics.config.platform;

import android.content.Context;

import com.youzan.mobile.growinganalytics.AnalyticsSettings;

/**
 * The app id and channel for the growing-analytics tracker.
 */
public class PlatformInfo {
    public final Context context;
    public final String appId;
    public final String channel;

    public PlatformInfo(Context context, String appId, String channel) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.channel = channel;
    }

    /**
     * Only sets the library's debug flag; the context argument is not used.
     */
    public void init(Context context, boolean debug) {
        AnalyticsSettings.setDebug(debug);
    }
}
