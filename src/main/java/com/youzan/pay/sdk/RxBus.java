/*
 * Process-wide event bus. post pushes any object into one PublishSubject, and toObservable hands
 * back only the Intents whose action is among those given. Subscribers see only items posted after
 * they subscribe.
 */
package com.youzan.pay.sdk;

import android.content.Intent;

import java.util.Arrays;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class RxBus {
    private final SerializedSubject<Object, Object> subject;

    private static class Holder {
        private static final RxBus INSTANCE = new RxBus();
    }

    private RxBus() {
        // The serialized wrapper lets post be called from several threads at once.
        subject = new SerializedSubject<Object, Object>(PublishSubject.create());
    }

    public synchronized static RxBus getInstance() {
        return Holder.INSTANCE;
    }

    public rx.Observable<Intent> toObservable(final String... actions) {
        return subject.ofType(Intent.class).filter(new rx.functions.Func1<Intent, Boolean>() {
            @Override
            public Boolean call(Intent s) {
                // A null actions array passes every Intent. A call with no arguments gets an empty
                // array, so it passes none.
                return actions == null ? true : (s == null ? false : Arrays.asList(actions).contains(s.getAction()));
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public void post(Object o) {
        subject.onNext(o);
    }
}
