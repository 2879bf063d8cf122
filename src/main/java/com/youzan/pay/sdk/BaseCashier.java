/*
 * Abstract base for a payment terminal driver. Subclasses implement pay, print, the availability
 * check, the settings fetch and the record query, each returned as an RxJava Observable. A
 * subclass gets its CashierSetting through loadSetting, which asks the SettingProvider using the
 * serial number from TerminalManager and caches the first emitted setting in the shared field.
 */
package com.youzan.pay.sdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.youzan.pay.sdk.bean.PayRequest;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.bean.PrintInfo;
import com.youzan.pay.sdk.bean.QueryRequest;

import rx.functions.Action1;

public abstract class BaseCashier {

    protected final SettingProvider settingProvider;

    protected CashierSetting setting;

    public abstract rx.Observable<PayResult> pay(Context context, @NonNull PayRequest request);

    public abstract rx.Observable<Boolean> print(Context context, @NonNull PrintInfo request);

    public abstract rx.Observable<Boolean> checkAvailable(Context context);

    public abstract rx.Observable<CashierSetting> fetchSetting(Context context);

    public abstract rx.Observable<PrintInfo> query(Context context, @NonNull QueryRequest request);

    /**
     * Signs the terminal in again. Where the availability check is the sign-in, as with the
     * payment app, it is the same call.
     */
    public rx.Observable<Boolean> resign(Context context) {
        return checkAvailable(context);
    }

    public static class SchedulerTransformer<T> implements rx.Observable.Transformer<T, T> {
        @Override
        public rx.Observable<T> call(rx.Observable<T> observable) {
            // Runs the upstream subscription on the io scheduler and delivers its items on the
            // Android main thread; apply it with compose.
            return observable.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        }
    }

    public BaseCashier(SettingProvider settingProvider) {
        this.settingProvider = settingProvider;
    }

    protected rx.Observable<CashierSetting> loadSetting(Context context) {
        // The cache check runs when loadSetting is called, not when the Observable is subscribed.
        // The field is filled only when the provider emits, so every call made before that queries
        // the provider again.
        return this.setting != null ? rx.Observable.just(setting) : this.settingProvider.getSetting(TerminalManager.getSerialNumber(context)).doOnNext(new Action1<CashierSetting>() {
            @Override
            public void call(CashierSetting setting) {
                BaseCashier.this.setting = setting;
            }
        });
    }
}
