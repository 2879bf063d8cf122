/*
 * Checks that the account remote's token refresh keeps a recent session token and swaps out one
 * saved as older than three days. Each test starts signed out, then signs in with a fixed account
 * and shop through Flows, with a Backend created before and stopped after each test.
 */
package com.youzan.meiye.accountapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.accountapi.model.MeiyeToken;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class AccountRemoteTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        Flows.signOut();
        Flows.signIn("13800000001", "beauty123", 5001);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The session token is refreshed at most every three days. */
    @Test
    public void tokenIsRefreshedOnlyWhenThreeDaysOld() throws Exception {
        AccountStore store = AccountApi.getInstance().getStore();
        String token = store.getToken();
        // materialize turns an error into a notification, so Await.first returns even if
        // refreshToken fails; only the token assertion decides the outcome.
        Await.first(AccountApi.getInstance().getAccountRemote().refreshToken().toObservable().materialize());
        assertEquals(token, store.getToken());

        // Backdates the saved token by three days and one second: 3 * 86400000 ms is 259200000, so
        // the timestamp lies 259201000 ms in the past, just past the threshold.
        store.saveToken(new MeiyeToken(token, 0, System.currentTimeMillis() - 3 * 86400000L - 1000));
        Await.first(AccountApi.getInstance().getAccountRemote().refreshToken().toObservable().materialize());
        assertNotEquals(token, store.getToken());
        assertNull(backend.accounts.session(token));
        assertNotNull(backend.accounts.session(store.getToken()));
    }
}
