/*
 * Stand-in for Huawei HMS 2.x's PendingResult (com.huawei.hms.support.api.client): the request
 * runs once a callback is set, and the callback gets its result on the main thread.
 */
package com.huawei.hms.support.api.client;

import android.os.Handler;
import android.os.Looper;

public abstract class PendingResult<R> {

    protected abstract R run();

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(PendingResult.this.run());
            }
        });
    }
}
