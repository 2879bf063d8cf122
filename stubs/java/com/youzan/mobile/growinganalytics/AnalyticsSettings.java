package com.youzan.mobile.growinganalytics;

/**
 * Stand-in for the growing-analytics SDK's switches (the SDK is not in the tree and no registry
 * serves it): GrowingAnalytics records nothing while disabled.
 */
public class AnalyticsSettings {
    static boolean enabled;
    static boolean autoTrack;
    static boolean debug;

    public static void setEnabled(boolean enabled) {
        AnalyticsSettings.enabled = enabled;
    }

    public static void setAutoTrack(boolean autoTrack) {
        AnalyticsSettings.autoTrack = autoTrack;
    }

    public static void setDebug(boolean debug) {
        AnalyticsSettings.debug = debug;
    }
}
