/*
 * Contract each analytics backend implements: page start, page end and labelled events, each with
 * the caller's Context.
 */
package com.youzan.mobile.analytics;

import android.content.Context;

public interface AnalyticsTracker {

    /**
     * 页面开始
     */
    void onPageStart(Context context, String pageId);

    /**
     * 页面结束统计
     */
    void onPageEnd(Context context, String pageId);

    /**
     * 事件统计
     */
    void onEvent(Context context, String eventId, String label);
}
