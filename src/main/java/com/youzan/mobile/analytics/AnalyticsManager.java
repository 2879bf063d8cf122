/*
 * Registers the TalkingData and growing-analytics trackers with Analytics, built from the keys,
 * ids and channels held in AppInfo and PlatformInfo.
 */
package com.youzan.mobile.analytics;

import com.youzan.mobile.analytics.config.app.AppInfo;
import com.youzan.mobile.analytics.config.platform.PlatformInfo;
import com.youzan.mobile.analytics.growing.GrowingTracker;
import com.youzan.mobile.analytics.talkingdata.TalkingDataTracker;

/**
 * Sets up the trackers that Analytics fans out to.
 */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call builds two new trackers and hands both to Analytics in one call, TalkingData
     * first; both configs must be non-null since their fields are read right away.
     */
    public void init(AppInfo appInfo, PlatformInfo platformInfo) {
        Analytics.getInstance().addTrackers(
                new TalkingDataTracker(appInfo.context, appInfo.appKey, appInfo.channel),
                new GrowingTracker(platformInfo.context, platformInfo.appId, platformInfo.channel));
    }
}
