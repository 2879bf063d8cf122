/*
 * Signs in, then maps the pay, order, recharge and banka routes to empty activities declared here.
 * Each test clicks each main-menu entry of MainActivity in turn and checks which activity was
 * started next. The settings entry is the only one expected to open a real screen,
 * SettingsActivity. A Backend is created before each test and stopped after.
 */
package com.youzan.meiye.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.accountapi.Flows;
import com.youzan.meiye.main.ui.MainActivity;
import com.youzan.meiye.main.ui.SettingsActivity;
import com.youzan.router.RouterManager;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class MainActivityTest {
    /** Screens of other areas, standing in for them on their routes. */
    public static class PayScreen extends Activity {}
    public static class OrderScreen extends Activity {}
    public static class RechargeScreen extends Activity {}
    public static class BankaScreen extends Activity {}

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        Flows.signOut();
        Flows.signIn("13800000001", "beauty123", 5001);
        // The routes are in place before any test builds MainActivity and clicks its entries.
        RouterManager.addRoute("//pay/gathering", PayScreen.class.getName());
        RouterManager.addRoute("//order/order_main", OrderScreen.class.getName());
        RouterManager.addRoute("//banka/recharge_main", RechargeScreen.class.getName());
        RouterManager.addRoute("//banka/main", BankaScreen.class.getName());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void menuEntriesOpenTheirRoutes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] entries = {R.id.main_menu_pay, R.id.main_menu_order, R.id.main_menu_setting,
                R.id.main_menu_recharge, R.id.main_menu_banka};
        Class<?>[] screens = {PayScreen.class, OrderScreen.class, SettingsActivity.class,
                RechargeScreen.class, BankaScreen.class};
        // entries and screens are paired by index. Each click is checked against the next started
        // intent before the following click, so one extra start would shift every later
        // comparison.
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), Flows.nextStarted().getComponent().getClassName());
        }
    }
}
