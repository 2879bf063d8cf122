package com.youzan.mobile.growinganalytics;

import android.content.Context;

/**
 * Stand-in for the growing-analytics SDK's user identity (not in the tree, not served): holds
 * the signed-in user that GrowingAnalytics tags its records with, until logout.
 */
public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    static String userId;
    static String mobile;
    static String shopId;

    public static AnalyticsTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void setMobile(String mobile) {
        AnalyticsTracker.mobile = mobile;
    }

    public void setUserId(String userId) {
        AnalyticsTracker.userId = userId;
    }

    public void setShopId(String shopId) {
        AnalyticsTracker.shopId = shopId;
    }

    public void logout() {
        userId = null;
        mobile = null;
        shopId = null;
    }
}
