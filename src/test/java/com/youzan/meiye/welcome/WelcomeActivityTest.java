/*
 * Checks where the splash screen sends the user. It goes to login when signed out or when the
 * server no longer knows the session, and to the main screen when signed in, even with the backend
 * stopped. Once the splash is left before its delay ends, it opens nothing. Each test starts with
 * a fresh stub backend, a signed-out state and phone-state and storage permissions already
 * granted. tearDown undoes the Rx scheduler hooks and stops the backend. screenAfterSplash sets up
 * WelcomeActivity and returns the class name of the next screen that Flows reports as started.
 */
package com.youzan.meiye.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.account.ui.LoginActivity;
import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.Flows;
import com.youzan.meiye.main.ui.MainActivity;
import com.youzan.meiye.welcome.ui.WelcomeActivity;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class WelcomeActivityTest {
    /**
     * Created fresh for each test; one test stops it early to make the app run offline.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        // Signing out first keeps a session stored by an earlier test from steering this one.
        Flows.signOut();
        // Both permissions are held before the splash is built, so it runs with them already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Without this reset, the hand-moved clock installed by one test would stay the
        // computation scheduler for the tests after it.
        RxJavaHooks.reset();
        backend.stop();
    }

    private String screenAfterSplash() throws InterruptedException {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The answer is whatever screen Flows sees started first after setup, read as its fully
        // qualified class name.
        return Flows.nextStarted().getComponent().getClassName();
    }

    @Test
    public void signedOutUserGoesToLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void signedInUserGoesToTheHomeMenu() throws Exception {
        Flows.signIn("13800000001", "beauty123", 5001);
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void leavingTheSplashAtOnceOpensNoScreenLater() throws Exception {
        // The splash's 2 s delay runs on a clock moved by hand, so it cannot end before the user leaves.
        TestScheduler clock = new TestScheduler();
        // Timed work on the computation scheduler now fires only when the test advances this
        // clock, so the 2 s delay stays pending while the screen is torn down.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        // IO work runs at once on the calling thread, so nothing is left waiting on a background
        // thread.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.get().finish();
        // Drives the whole exit lifecycle after finish, as happens when the user leaves.
        splash.pause().stop().destroy();

        // Moves the clock past the 2 s delay; if the splash still listened, its navigation would
        // be queued now.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        // Drains the main looper so any start posted there is recorded before the assertion reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signedInUserStartingOfflineStaysSignedIn() throws Exception {
        Flows.signIn("13800000001", "beauty123", 5001);
        String host = System.getProperty("meiye.api.host");
        backend.stop();
        // The host is read before stop and set again after it, so the app keeps calling the
        // stopped backend's address and its requests fail as if offline.
        System.setProperty("meiye.api.host", host);
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void sessionTheServerNoLongerKnowsGoesToLogin() throws Exception {
        Flows.signIn("13800000001", "beauty123", 5001);
        // Logs out on the server only, so the local session remains but the server no longer
        // accepts it.
        Await.first(AccountApi.getInstance().getAccountRemote().logout());
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }
}
