package com.youzan.pay.sdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.youzan.pay.sdk.bean.PayRequest;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.bean.PrintInfo;
import com.youzan.pay.sdk.bean.QueryRequest;

import rx.b.b;

/**
 * Each subclass wraps one terminal type. Its setting is loaded lazily and then cached for the life
 * of the object.
 */
public abstract class BaseCashier {

    protected final SettingProvider settingProvider;

    /**
     * Written only by loadSetting. Null means nothing has been fetched yet.
     */
    protected CashierSetting setting;

    public abstract rx.c_2<PayResult> pay(Context context, @NonNull PayRequest request);

    public abstract rx.c_2<Boolean> print(Context context, @NonNull PrintInfo request);

    public abstract rx.c_2<Boolean> checkAvailable(Context context);

    public abstract rx.c_2<CashierSetting> fetchSetting(Context context);

    public abstract rx.c_2<PrintInfo> query(Context context, @NonNull QueryRequest request);

    public static class SchedulerTransformer<T> implements rx.c_2.c<T, T> {
        @Override
        public rx.c_2<T> a(rx.c_2<T> observable) {
            return observable.b(rx.e.a_2.b()).a(rx.a.b.a_2.a());
        }
    }

    public BaseCashier(SettingProvider settingProvider) {
        this.settingProvider = settingProvider;
    }

    /**
     * After the first value is emitted, later calls reuse the cached setting and do not query the
     * provider again. The serial number passed in may be "" or null on unrecognised devices.
     */
    protected rx.c_2<CashierSetting> loadSetting(Context context) {
        return this.setting != null ? rx.c_2.a(setting) : this.settingProvider.getSetting(TerminalManager.getSerialNumber3(context)).b(new b<CashierSetting>() {
            @Override
            public void call(CashierSetting setting) {
                BaseCashier.this.setting = setting;
            }
        });
    }
}
