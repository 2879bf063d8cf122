/*
 * Fallback cashier for device types the SDK cannot drive: each method it overrides returns an
 * Observable that fails on subscription with the message "unsupported device type". It starts no
 * activity and does not read the setting, so callers receive onError instead of a result.
 */
package com.youzan.pay.sdk.cashier;

import android.content.Context;
import android.support.annotation.NonNull;

import com.youzan.pay.sdk.BaseCashier;
import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.SettingProvider;
import com.youzan.pay.sdk.bean.PayRequest;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.bean.PrintInfo;
import com.youzan.pay.sdk.bean.QueryRequest;

import rx.Observable;

/**
 * Desc: 不支持的设备类型
 */
public class UnsupportedCashier extends BaseCashier {

    public UnsupportedCashier(SettingProvider settingProvider) {
        super(settingProvider);
    }

    @Override
    public Observable<PayResult> pay(final Context context, @NonNull final PayRequest request) {
        // The context and request are ignored; the error is the only signal.
        return Observable.error(new Exception("不支持的设备类型"));
    }

    @Override
    public Observable<Boolean> print(final Context context, @NonNull PrintInfo printInfo) {
        return Observable.error(new Exception("不支持的设备类型"));
    }

    @Override
    public Observable<PrintInfo> query(final Context context,@NonNull QueryRequest queryRequest) {
        return Observable.error(new Exception("不支持的设备类型"));
    }

    @Override
    public Observable<Boolean> checkAvailable(final Context context) {
        return Observable.error(new Exception("不支持的设备类型"));
    }

    @Override
    public Observable<CashierSetting> fetchSetting(final Context context) {
        // Unlike the other cashiers, this does not call loadSetting, so even fetching the setting
        // fails here.
        return Observable.error(new Exception("不支持的设备类型"));
    }
}
