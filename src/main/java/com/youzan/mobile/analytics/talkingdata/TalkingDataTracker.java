/*
 * Passes each tracker callback unchanged to the static TCAgent methods, with the same Context and
 * arguments.
 */
package com.youzan.mobile.analytics.talkingdata;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.youzan.mobile.analytics.AnalyticsTracker;

/**
 * 将统计任务委托给talkingData
 */
public class TalkingDataTracker implements AnalyticsTracker {

    /**
     * Initialises TCAgent with the app id and channel as soon as the tracker is constructed.
     */
    public TalkingDataTracker(Context context, String appId, String channel) {
        TCAgent.init(context, appId, channel);
    }

    @Override
    public void onPageStart(Context context, String pageId) {
        TCAgent.onPageStart(context, pageId);
    }

    @Override
    public void onEvent(Context context, String eventId, String label) {
        TCAgent.onEvent(context, eventId, label);
    }

    @Override
    public void onPageEnd(Context context, String pageId) {
        TCAgent.onPageEnd(context, pageId);
    }


}
