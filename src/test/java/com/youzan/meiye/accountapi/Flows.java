package com.youzan.meiye.accountapi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.youzan.meiye.Await;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Account-area test steps: sign in or out through the app's own remotes, and the next screen the app opened. */
public final class Flows {
    private Flows() {
    }

    /** The next activity the app started, waiting for it a while (null if none). */
    public static Intent nextStarted() throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        Await.idleUntil(() -> {
            next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Forgets the session, account and department the store still holds from an earlier test. */
    public static void signOut() {
        AccountStore store = AccountApi.getInstance().getStore();
        store.clear();
        store.replaceAccount(null);
    }

    /** Signs in and binds the shop (its first department) the way shop selection does. */
    public static void signIn(String mobile, String password, int kdtId) throws Exception {
        AccountApi api = AccountApi.getInstance();
        Await.first(api.getAccountRemote().loginByPassword(mobile, password));
        Await.first(api.getAccountRemote().bindShop(kdtId, 0));
        Await.first(api.getDepartmentRemote().fetchDepartment());
    }
}
