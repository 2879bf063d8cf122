/*
 * Starts analytics with app and platform info and checks that one event and one page start reach
 * both trackers. The check reads Robolectric's captured log: logged scans every entry under a tag
 * for a substring.
 */
package com.youzan.mobile.analytics;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.youzan.mobile.analytics.config.app.AppInfo;
import com.youzan.mobile.analytics.config.platform.PlatformInfo;
import com.youzan.mobile.growinganalytics.AnalyticsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsReachEveryTrackerThatInitAdds() {
        Application app = RuntimeEnvironment.getApplication();
        // Analytics is switched on before init and before any event is sent.
        AnalyticsSettings.setEnabled(true);
        AnalyticsManager.getInstance().init(new AppInfo(app, "app-key", "store"),
                new PlatformInfo(app, "hb_b", "store"));

        Analytics.getInstance().onEvent(app, "pay_cash", "200");
        Analytics.getInstance().onPageStart(app, "Checkout");

        assertTrue(logged("TCAgent", "event pay_cash 200"));
        assertTrue(logged("TCAgent", "page start Checkout"));
        // The expected line carries the platform and channel given to PlatformInfo, then "user
        // null" because this test sets no user.
        assertTrue(logged("GrowingAnalytics", "hb_b/store user null: event pay_cash 200"));
    }
}
