/*
 * Checks that the member API's order-assets call reports the prepaid balance the Backend holds for
 * a member right after the test changes it. assets subscribes to the call, and idleUntil runs the
 * main looper until the first value has arrived.
 */
package com.youzan.meiye.memberapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.youzan.meiye.memberapi.model.OrderAssetsInfo;
import com.youzan.stubs.Backend;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The member assets call of the member API, against the member backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberAssetsTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The assets call answers the member's prepaid balance as the backend holds it now. */
    @Test
    public void assetsAnswerTheMembersBalance() throws Exception {
        // The balance is changed first so the comparison uses a value this test set. The expected
        // side reads it back from the backend instead of assuming what changeBalance does with
        // 2500.
        backend.members.changeBalance(800004, 2500);
        assertEquals(backend.members.balance(800004), assets("800004").prepaidBalance);
    }

    private static OrderAssetsInfo assets(String yzUid) throws Exception {
        AtomicReference<OrderAssetsInfo> assets = new AtomicReference<>();
        // The value arrives asynchronously, so the call is subscribed here and waited on below;
        // the AtomicReference carries it across threads.
        MemberApi.getInstance().getDataSource().getOrderAssets(yzUid).subscribe(assets::set);
        idleUntil(() -> assets.get() != null);
        return assets.get();
    }

    /**
     * Package-visible polling wait: it checks, idles the main looper, sleeps 20 ms, and fails
     * after 30 seconds.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
