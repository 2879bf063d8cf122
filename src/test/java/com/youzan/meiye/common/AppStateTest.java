/*
 * Checks the PreferenceStore and EventBus singletons. The first test stores three keys and checks
 * that clearShop drops only the shop key while the device and account keys stay, and that
 * clearAccount then drops the account key but keeps the device key. The second test subscribes to
 * intents and to String events and posts both until each arrives. It then checks that intents
 * reach their subscriber on the main looper's thread.
 */
package com.youzan.meiye.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.common.bus.EventBus;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.meiye.common.model.shop.valiad.ShopValidInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/** The app-wide key-value store and event bus. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class AppStateTest {

    @Test
    public void preferencesKeepValuesAndClearOnlyTheShopsKeys() {
        PreferenceStore store = PreferenceStore.getInstance();
        ShopValidInfo info = new ShopValidInfo();
        info.expireTime = 1234L;
        store.saveAsync("shop_valid_info", info);
        // device_token is written with commit, unlike the other two keys; it has to survive both
        // clearShop and clearAccount below.
        store.commit("device_token", "push-token");
        store.saveAsync("account_info", "{\"mobile\":\"13800000001\"}");

        assertEquals(1234L, store.get("shop_valid_info", ShopValidInfo.class).expireTime);
        store.clearShop();
        assertNull(store.get("shop_valid_info", ShopValidInfo.class));
        assertEquals("push-token", store.getString("device_token"));
        assertEquals("{\"mobile\":\"13800000001\"}", store.getString("account_info"));
        store.clearAccount();
        assertNull(store.getString("account_info"));
        assertEquals("push-token", store.getString("device_token"));
    }

    @Test
    public void busDeliversPostedIntentsAndTypesOnTheMainThread() throws Exception {
        List<String> actions = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        Subscription intents = EventBus.getInstance().observeIntent().subscribe(intent -> {
            actions.add(intent.getAction());
            threads.add(Thread.currentThread());
        });
        List<Object> strings = new ArrayList<>();
        Subscription typed = EventBus.getInstance().observeType(String.class).subscribe(strings::add);

        // The observers subscribe on the io scheduler: posted until they are there.
        Await.idleUntil(() -> {
            // Posting only while a list is still empty re-posts until a subscriber is in place and
            // stops after the first delivery, so each list holds one entry.
            if (actions.isEmpty()) {
                EventBus.getInstance().post(new Intent("com.youzan.meiye.EVENT_SELECTED_MEMBER"));
            }
            if (strings.isEmpty()) {
                EventBus.getInstance().post("not an intent");
            }
            return !actions.isEmpty() && !strings.isEmpty();
        });
        // Unsubscribing before the assertions keeps these subscribers on the shared bus from
        // receiving events posted later.
        intents.unsubscribe();
        typed.unsubscribe();

        assertEquals("com.youzan.meiye.EVENT_SELECTED_MEMBER", actions.get(0));
        // The identity check against the main looper's thread shows delivery is moved to the main
        // thread, away from the thread the subscription ran on.
        assertTrue(threads.get(0) == android.os.Looper.getMainLooper().getThread());
        assertEquals("not an intent", strings.get(0));
    }
}
