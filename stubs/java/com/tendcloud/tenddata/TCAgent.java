package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TalkingData analytics SDK (not served by any registry): it sends nothing
 * anywhere and writes each page and event it is given to logcat under the tag "TCAgent", once
 * init has run.
 */
public class TCAgent {
    private static final String TAG = "TCAgent";
    private static String appId;

    public static void init(Context context, String appId, String channel) {
        TCAgent.appId = appId;
        Log.i(TAG, "init " + appId + " channel " + channel);
    }

    public static void onPageStart(Context context, String pageId) {
        record("page start " + pageId);
    }

    public static void onPageEnd(Context context, String pageId) {
        record("page end " + pageId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event " + eventId + " " + label);
    }

    private static void record(String what) {
        if (appId != null) {
            Log.i(TAG, what);
        }
    }
}
