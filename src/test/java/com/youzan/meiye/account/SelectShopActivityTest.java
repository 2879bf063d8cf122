/*
 * Logs in and fetches the shop list directly through AccountApi against a stub backend. It then
 * opens SelectShopActivity with that list in EXTRA_DATA and taps the second row. The test expects
 * MainActivity to start and the stored store to be kdtId 5002 with department 滨江店. It also expects
 * the backend session for the store's token to carry department 6004.
 */
package com.youzan.meiye.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.account.ui.SelectShopActivity;
import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.Flows;
import com.youzan.meiye.accountapi.model.ShopInfo;
import com.youzan.meiye.main.ui.MainActivity;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class SelectShopActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        Flows.signOut();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pickingAShopBindsItAndOpensTheHomeMenu() throws Exception {
        AccountApi api = AccountApi.getInstance();
        // Await.first blocks until each request answers, so the session exists before the shop
        // list is requested and before the activity is built.
        Await.first(api.getAccountRemote().loginByPassword("13800000001", "beauty123"));
        ArrayList<ShopInfo> shops = Await.first(api.getAccountRemote().getShopList());
        SelectShopActivity activity = Robolectric.buildActivity(SelectShopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectShopActivity.class)
                        .putParcelableArrayListExtra("EXTRA_DATA", shops)).setup().get();
        RecyclerView list = activity.findViewById(R.id.select_shop_rv);
        // The RecyclerView binds its rows on a later looper pass, so row 1 has no holder until
        // then.
        Await.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(MainActivity.class.getName(), Flows.nextStarted().getComponent().getClassName());
        assertTrue(api.isLoggedIn());
        assertEquals(5002, api.getStore().getKdtId());
        assertEquals("滨江店", api.getStore().getDepartment().deptName);
        // The session is looked up on the backend by the stored token, which shows the chosen
        // department reached the server side as well as local storage.
        assertEquals(6004, backend.accounts.session(api.getStore().getToken()).deptId);
    }
}
