package com.youzan.mobile.growinganalytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the growing-analytics SDK (not in the tree, not served): it sends nothing anywhere
 * and writes each page and event, with the user that AnalyticsTracker set, to logcat under the
 * tag "GrowingAnalytics" while AnalyticsSettings has it enabled.
 */
public class GrowingAnalytics {
    private static final String TAG = "GrowingAnalytics";
    private static GrowingAnalytics instance;

    private String appId;
    private String channel;

    public static synchronized GrowingAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GrowingAnalytics();
        }
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void onPageStart(String pageId) {
        record("page start " + pageId);
    }

    public void onPageEnd(String pageId) {
        record("page end " + pageId);
    }

    public Event event(String eventId) {
        return new Event(eventId);
    }

    void record(String what) {
        if (AnalyticsSettings.enabled) {
            Log.i(TAG, appId + "/" + channel + " user " + AnalyticsTracker.userId + ": " + what);
        }
    }

    public class Event {
        private final String eventId;
        private String label;

        Event(String eventId) {
            this.eventId = eventId;
        }

        public Event label(String label) {
            this.label = label;
            return this;
        }

        public void track() {
            record("event " + eventId + " " + label);
        }
    }
}
