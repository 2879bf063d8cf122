/*
 * NetSubscriber that shows each error reaching onNetError through ErrorDialogs, using the context
 * it was built with. skipErrorHandling defaults to false, so auth and must-update errors are
 * broadcast first.
 */
package com.youzan.mobile.zannet.f;

import android.content.Context;
import android.support.annotation.CallSuper;

import com.youzan.mobile.zannet.d.ErrorDialogs;
import com.youzan.mobile.zannet.exception.NetException;

public abstract class ContextSubscriber<T> extends NetSubscriber<T> {
    private Context context;

    public ContextSubscriber(Context context) {
        this(context, false);
    }

    public ContextSubscriber(Context context, boolean skipErrorHandling) {
        this.context = context;
        this.skipErrorHandling = skipErrorHandling;
    }

    @Override
    @CallSuper
    public void onNetError(NetException error) {
        ErrorDialogs.showError(error, context);
    }
}
