package com.youzan.cashier.support.poll;

import android.support.annotation.CheckResult;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.youzan.cashier.support.core.IDevice;

import rx.Observable;

public final class DevicePolling {

    /**
     * Polls the device status every {@code intervalMs} milliseconds and emits it when it changes.
     */
    @CheckResult
    @NonNull
    public static Observable<Integer> pollStatus(@NonNull IDevice device, @IntRange(from = 0) long intervalMs) {
        return Observable.create(new IntStatusPoller(device, intervalMs));
    }

}
