/*
 * Registers a receiver for the screen-off broadcast on the given context and runs the callback on
 * the first delivery only.
 */
package com.youzan.hotpatch.utils.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Calls back once, the next time the screen goes off.
 */
public class ScreenOffWaiter {

    public ScreenOffWaiter(final Context context, final ScreenOffCallback callback) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregistering first stops a later screen-off from calling back again. It uses
                // the outer context, the one that registered the receiver, and it runs even when
                // the callback is null.
                context.unregisterReceiver(this);
                if (callback != null) {
                    callback.onScreenOff();
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public interface ScreenOffCallback {
        void onScreenOff();
    }
}
