/*
 * Checks that the app start under the process-reset test application fills AppHolder, installs
 * ErrorCodeChecker as the network policy and stores version "1". It also checks that the app
 * broadcasts the foreground action once and the background action only after the last of two
 * started activities stops. Broadcasts are counted from the shadow application's record of sent
 * intents.
 */
package com.youzan.meiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.network.config.ErrorCodeChecker;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.meiye.common.system.ActionNames;
import com.youzan.mobile.zannet.f.PolicyHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The application starts its parts and reports when the app comes to the front and leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class MeiyePosApplicationTest {

    @Test
    public void startsAndReportsForegroundAndBackground() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppHolder.getInstance().getContext());
        assertTrue(PolicyHolder.getPolicy() instanceof ErrorCodeChecker);
        // the installed version is remembered, so the next start sees no upgrade
        assertEquals("1", PreferenceStore.getInstance().getString("meiye.old.version.sp.key"));

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // With one of the two activities still started, the app is still in front, so no
        // background broadcast may exist yet. The foreground action was sent once, not once per
        // activity.
        first.pause().stop();
        assertEquals(1, count(app, ActionNames.foregroundAction));
        assertEquals(0, count(app, ActionNames.backgroundAction));
        // Stopping the last started activity sends exactly one background broadcast.
        second.pause().stop();
        assertEquals(1, count(app, ActionNames.backgroundAction));
    }

    private static int count(Application app, String action) {
        int n = 0;
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                // Each counted broadcast must be addressed to the app's own package.
                assertEquals(app.getPackageName(), intent.getPackage());
                n++;
            }
        }
        return n;
    }
}
