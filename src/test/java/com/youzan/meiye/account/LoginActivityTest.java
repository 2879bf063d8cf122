/*
 * Drives LoginActivity against a stub backend that is created before each test and stopped after
 * it. Each test signs out first, types a mobile number and password into the two fields, waits for
 * the login button to enable and clicks it. A right password must start SelectShopActivity
 * carrying the account's shops. A wrong one must show the password error in a dialog, start
 * nothing and leave the activity open.
 */
package com.youzan.meiye.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.account.ui.LoginActivity;
import com.youzan.meiye.account.ui.SelectShopActivity;
import com.youzan.meiye.accountapi.Flows;
import com.youzan.meiye.accountapi.model.ShopInfo;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class LoginActivityTest {
    private Backend backend;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        // Signing out before the activity is built means each test starts without a session left
        // by an earlier test in the same JVM.
        Flows.signOut();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void logIn(String mobile, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.account_cet)).setText(mobile);
        ((EditText) activity.findViewById(R.id.pwd_et)).setText(password);
        // The button's enabled state may change only on a later looper pass after the text is set,
        // so the click waits for it, up to Await's 30-second limit.
        Await.idleUntil(() -> activity.findViewById(R.id.login_button).isEnabled());
        activity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void rightPasswordOpensShopSelectionWithTheAccountsShops() throws Exception {
        logIn("13800000001", "beauty123");

        // The stub account has two shops, and their order in EXTRA_DATA is fixed. The first is
        // named 丽人美发 西湖店 and the second has kdtId 5002.
        Intent next = Flows.nextStarted();
        assertEquals(SelectShopActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<ShopInfo> shops = next.getParcelableArrayListExtra("EXTRA_DATA");
        assertEquals(2, shops.size());
        assertEquals("丽人美发 西湖店", shops.get(0).name);
        assertEquals(5002, shops.get(1).kdtId);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() throws Exception {
        logIn("13800000001", "beauty124");

        // The login answer arrives through the looper, and a dialog can exist before its message
        // view is found, so the wait requires both.
        Await.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.passwd_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No started activity and a non-finishing LoginActivity together mean the user stays on
        // the login screen to retry.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
