package com.youzan.pay.sdk;

import android.content.Intent;

import java.util.Arrays;

import rx.subjects.PublishSubject;
import rx.subjects.b;

/**
 * A single app-wide bus. Holder creates the instance lazily on first use.
 */
public class RxBus {
    private final b<Object, Object> subject;

    private static class Holder {
        private static final RxBus INSTANCE = new RxBus();
    }

    private RxBus() {
        subject = new b<Object, Object>(PublishSubject.d());
    }

    public synchronized static RxBus getInstance() {
        return Holder.INSTANCE;
    }

    public rx.c_2<Intent> toObservable(final String... actions) {
        return subject.b(Intent.class).a(new rx.b.e<Intent, Boolean>() {
            @Override
            public Boolean a(Intent s) {
                // A null actions array lets every Intent through. Otherwise only Intents whose
                // action is in the list pass, and a null Intent never does.
                return actions == null ? true : (s == null ? false : Arrays.asList(actions).contains(s.getAction()));
            }
        }).b(rx.e.a_2.b()).c(rx.e.a_2.b())
                .a(rx.a.b.a_2.a());
    }

    public void post(Object o) {
        subject.onNext(o);
    }
}
