/*
 * Fans out page-start, page-end and event callbacks to every registered AnalyticsTracker, so
 * callers report once and each backend receives the call. Trackers sit in a HashSet: adding the
 * same instance twice keeps one copy, and the order in which trackers are called is unspecified.
 */
package com.youzan.mobile.analytics;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Analytics implements AnalyticsTracker {
    private Set<AnalyticsTracker> trackers;
    private Set<Object> observers;

    public Analytics() {
        trackers = new HashSet<>();
        observers = new HashSet<>();
    }

    /**
     * The holder class is loaded on the first call, giving one lazily built, thread-safe shared
     * instance; the public constructor still allows separate ones.
     */
    public static Analytics getInstance() {
        return SingletonHolder.instance;
    }

    public static String getDeviceInfo(Context context) {
        return DeviceInfo.from(context).toString();
    }


    @Override
    public void onPageStart(Context context, String pageId) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onPageStart(context, pageId);
        }

    }

    @Override
    public void onEvent(Context context, String eventId, String label) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onEvent(context, eventId, label);
        }
    }

    /**
     * Add trackers
     */
    public void addTrackers(AnalyticsTracker... trackers) {
        Collections.addAll(this.trackers, trackers);
    }

    @Override
    public void onPageEnd(Context context, String pageId) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onPageEnd(context, pageId);
        }
    }

    private static class SingletonHolder {
        static final Analytics instance = new Analytics();
    }

    public static boolean enabled = false;
}
