/*
 * Polls a device's integer status through checkStatus and treats two nulls, or two equal Integer
 * values, as unchanged.
 */
package com.youzan.cashier.support.poll;

import com.youzan.cashier.support.core.IDevice;

import rx.Observable;

final class IntStatusPoller extends PollingObservable<Integer> {
    public IntStatusPoller(IDevice device, long intervalMs) {
        super(device, intervalMs);
    }

    @Override
    protected Observable<Integer> fetchValue() {
        return device.checkStatus();
    }

    @Override
    protected boolean areEqual(Integer t1, Integer t2) {
        return t1 == null && t2 == null ? true : (t1 != null && t2 != null) ? t1.equals(t2) : false;
    }
}
