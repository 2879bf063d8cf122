/*
 * Drives the rows of SettingsActivity after a fresh sign-in to shop 5001. The department row opens
 * DepartmentChoiceActivity, which the test builds from the started intent. Clicking that screen's
 * second row switches to department 6002 in the store and in the backend session, with a success
 * toast. The logout row asks for confirmation, then returns to LoginActivity and ends the session
 * on the backend. The log-upload row opens the upload screen with the account and a non-empty
 * upload token.
 */
package com.youzan.meiye.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.account.ui.LoginActivity;
import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.Flows;
import com.youzan.meiye.main.ui.DepartmentChoiceActivity;
import com.youzan.meiye.main.ui.SettingsActivity;
import com.youzan.mobile.zanlog.ui.QiNiuUploadActivity;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class SettingsActivityTest {
    private Backend backend;
    private AccountApi api;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        Flows.signOut();
        Flows.signIn("13800000001", "beauty123", 5001);
        api = AccountApi.getInstance();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void departmentRowSwitchesTheDepartment() throws Exception {
        settings.findViewById(R.id.dept_item).performClick();
        Intent next = Flows.nextStarted();
        assertEquals(DepartmentChoiceActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric only records the started intent, so the test builds the chosen activity from
        // it itself, passing the same extras.
        DepartmentChoiceActivity choice = Robolectric.buildActivity(DepartmentChoiceActivity.class, next).setup().get();
        RecyclerView list = choice.findViewById(R.id.select_dept_recycler_view);
        // The list fills after an asynchronous load, so the test waits until position 1 has a view
        // holder before clicking it.
        Await.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The choice screen finishing marks the switch as done, so the store and the session are
        // read only after it.
        Await.idleUntil(choice::isFinishing);

        assertEquals(6002, api.getStore().getDepartment().deptId);
        assertEquals(6002, backend.accounts.session(api.getStore().getToken()).deptId);
        // The toast is the switch_success string formatted with the chosen department's display
        // name.
        assertEquals(choice.getString(R.string.switch_success, "西湖店 美发部"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        // The token is read before logout, because the store no longer holds it afterwards.
        String token = api.getStore().getToken();
        settings.findViewById(R.id.logout_item).performClick();
        // Confirmation comes as an AlertDialog; the logout only goes ahead after its positive
        // button is clicked.
        Await.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(LoginActivity.class.getName(), Flows.nextStarted().getComponent().getClassName());
        assertFalse(api.isLoggedIn());
        assertNull(backend.accounts.session(token));
    }

    @Test
    public void logUploadRowOpensTheUploadScreenWithAToken() throws Exception {
        settings.findViewById(R.id.log_upload_item).performClick();

        Intent next = Flows.nextStarted();
        assertEquals(QiNiuUploadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", next.getStringExtra("upload_account"));
        assertFalse(next.getStringExtra("qiniu_upload_token").isEmpty());
    }
}
