package com.youzan.cashier.support.utils;

import rx.c_2;

public class RxUtils {

    /**
     * 线程切换Transformer
     */
    public static final class IoToMainTransformer<T> implements c_2.c<T, T> {

        /**
         * Holds no state, so one instance can serve any number of streams.
         */
        @Override
        public c_2<T> a(c_2<T> observable) {
            return observable.b(rx.e.a_2.b()).a(rx.a.b.a_2.a());
        }

    }
}
