package com.youzan.meiye.base.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.k;
import android.arch.lifecycle.o;

import rx.f.b;

/**
 * Base for view models that keeps the Activity given at construction for subclasses to use.
 */
public abstract class BaseViewModel extends o {

    protected b compositeSubscription = new b();
    protected final k<String> stringData = new k<>();
    protected final k<Boolean> booleanData = new k<>();

    protected Activity activity;

    public BaseViewModel(Activity activity) {
        this.activity = activity;
    }
}
