/*
 * Connects by binding an Android service, blocking the background job until the ServiceConnection
 * callback delivers a binder, which getBinder() then exposes. The callbacks and connect() meet on
 * one lock object: each callback stores or clears the binder and wakes any waiter. isConnected()
 * is true exactly while a binder is held.
 */
package com.youzan.cashier.support.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.youzan.cashier.support.utils.RxUtils;

import java.util.concurrent.Callable;

import rx.Observable;

public class BoundServiceConnection implements Connection2 {

    private final Context context;

    private final Intent intent;

    private IBinder binder;

    private final Object lock = new Object();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            BoundServiceConnection.this.binder = binder;
            synchronized (lock) {
                BoundServiceConnection.this.lock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BoundServiceConnection.this.binder = null;
            synchronized (lock) {
                BoundServiceConnection.this.lock.notifyAll();
            }
        }
    };

    public BoundServiceConnection(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public IBinder getBinder() {
        return binder;
    }

    @Override
    public Observable<?> connect() {
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (!isConnected()) {
                    // Binding goes through the application context, so the binding is not tied to
                    // a shorter-lived context.
                    boolean bound = context.getApplicationContext()
                            .bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    // wait for the service callback only when binding was accepted
                    if (bound) {
                        synchronized (lock) {
                            try {
                                // Checked under the lock so a callback that already fired is not
                                // waited for. The wait has no timeout and ends on the first
                                // notify, whether connected or disconnected. An interrupt ends it
                                // silently and falls through to the null check below.
                                if (binder == null) {
                                    lock.wait();
                                }
                            } catch (InterruptedException ignall) {

                            }
                        }
                    }
                    // Covers both a refused bind and a wake-up without a binder; the error carries
                    // code -1 and the intent.
                    if (binder == null) {
                        throw new DeviceException(-1, "failed to bind " + intent);
                    }
                }
                return null;
            }
        }).compose(new RxUtils.IoToMainTransformer());
    }

    @Override
    public boolean isConnected() {
        return binder != null;
    }
}
