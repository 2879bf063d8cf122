package com.youzan.meiye.orderapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.youzan.meiye.base.AppConfig;
import com.youzan.meiye.base.AppHolder;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import rx.Observable;

/** What the order area's tests share: the app holder, and waiting with the main looper running. */
public final class OrderTestKit {

    public static void initApp() {
        try {
            AppHolder.getInstance();
        } catch (IllegalStateException notYet) {
            AppHolder.init(RuntimeEnvironment.getApplication(), new AppConfig.Builder().build());
        }
    }

    /** Runs the main looper (where the app's requests deliver) until the condition holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first item of a request that delivers on the main thread. */
    public static <T> T await(Observable<T> request) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        request.first().subscribe(result::set, result::set);
        idleUntil(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        @SuppressWarnings("unchecked")
        T item = (T) result.get();
        return item;
    }
}
