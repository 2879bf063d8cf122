/*
 * Holds a reusable Observable.Transformer, applied with compose, that subscribes on the io
 * scheduler and delivers results on the Android main thread.
 */
package com.youzan.cashier.support.utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxUtils {

    /**
     * 线程切换Transformer
     */
    public static final class IoToMainTransformer<T> implements Observable.Transformer<T, T> {

        @Override
        public Observable<T> call(Observable<T> observable) {
            return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }

    }
}
