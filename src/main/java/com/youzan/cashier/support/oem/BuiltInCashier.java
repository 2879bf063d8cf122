package com.youzan.cashier.support.oem;

import com.youzan.cashier.support.core.ICashier;

import rx.Observable;

/**
 * The card terminal built into a POS device: always there, so always usable.
 */
public abstract class BuiltInCashier implements ICashier {

    @Override
    public Observable<Integer> checkStatus() {
        return Observable.just(0);
    }

    @Override
    public String getAddress() {
        return "built-in";
    }
}
