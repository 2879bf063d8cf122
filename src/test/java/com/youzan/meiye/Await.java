/*
 * Waits for asynchronous test work by idling the paused Robolectric main looper every 10 ms until
 * a condition holds or 30 seconds pass. first builds on this: it waits for an Observable's first
 * item or error, rethrows an Exception, and returns the item.
 */
package com.youzan.meiye;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

/** The first item of an Observable that delivers on the main thread, running the paused looper. */
public final class Await {
    private Await() {
    }

    public static <T> T first(Observable<T> observable) throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The item and the error share one reference. A null item therefore looks like no result,
        // so the wait runs the full 30 seconds and then fails the assertNotNull.
        observable.first().subscribe(outcome::set, outcome::set);
        idleUntil(() -> outcome.get() != null);
        if (outcome.get() instanceof Exception) {
            throw (Exception) outcome.get();
        }
        assertNotNull("no result", outcome.get());
        @SuppressWarnings("unchecked") T result = (T) outcome.get();
        return result;
    }

    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The wait ends on timeout without failing; the caller's own assertion is what fails.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
