/*
 * Adapts AnalyticsTracker calls to GrowingAnalytics, fetching its instance from the given Context
 * on every call.
 */
package com.youzan.mobile.analytics.growing;

import android.content.Context;

import com.youzan.mobile.analytics.AnalyticsTracker;
import com.youzan.mobile.growinganalytics.GrowingAnalytics;

public class GrowingTracker implements AnalyticsTracker {

    /**
     * Sets the app id and channel on the instance obtained from this Context, before any tracking
     * call is made.
     */
    public GrowingTracker(Context context, String appId, String channel) {
        GrowingAnalytics.getInstance(context).setAppId(appId);
        GrowingAnalytics.getInstance(context).setChannel(channel);

    }

    public void setDebugMode(Context context, boolean isDebugMode){

    }

    @Override
    public void onPageStart(Context context, String pageId) {
        GrowingAnalytics.getInstance(context).onPageStart(pageId);
    }

    @Override
    public void onEvent(Context context, String eventId, String label) {

        // Builds an event with the given id, attaches the label, then track submits it.
        GrowingAnalytics.getInstance(context).event(eventId).label(label).track();


    }

    @Override
    public void onPageEnd(Context context, String pageId) {
        GrowingAnalytics.getInstance(context).onPageEnd(pageId);
    }

}
