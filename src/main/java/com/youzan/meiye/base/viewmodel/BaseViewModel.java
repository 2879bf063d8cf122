package com.youzan.meiye.base.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import java.lang.ref.WeakReference;

import rx.subscriptions.CompositeSubscription;

/**
 * Base for view models that keeps the Activity given at construction for subclasses to use. It is held
 * weakly, since the view model outlives an Activity that a configuration change destroys.
 */
public abstract class BaseViewModel extends ViewModel {

    protected CompositeSubscription compositeSubscription = new CompositeSubscription();
    protected final MutableLiveData<String> stringData = new MutableLiveData<>();
    protected final MutableLiveData<Boolean> booleanData = new MutableLiveData<>();

    protected WeakReference<Activity> activity;

    public BaseViewModel(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
