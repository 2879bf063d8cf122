package com.youzan.meiye.base.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import rx.subscriptions.CompositeSubscription;

/**
 * Base for view models that keeps the Activity given at construction for subclasses to use.
 */
public abstract class BaseViewModel extends ViewModel {

    protected CompositeSubscription compositeSubscription = new CompositeSubscription();
    protected final MutableLiveData<String> stringData = new MutableLiveData<>();
    protected final MutableLiveData<Boolean> booleanData = new MutableLiveData<>();

    protected Activity activity;

    public BaseViewModel(Activity activity) {
        this.activity = activity;
    }
}
