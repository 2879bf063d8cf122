/*
 * Base class that keeps the Context given to its constructor in a private field.
 */
package com.britetra.huiyuanbao.pay.pinpad;

import android.content.Context;

public abstract class ContextHolder {
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
