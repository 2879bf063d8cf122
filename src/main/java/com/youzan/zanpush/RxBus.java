/*
 * Process-wide event bus. post sends any object through one serialized PublishSubject, so posts
 * from several threads reach subscribers one at a time, and observe returns only the events of a
 * given type. Subscribers see only the events posted after they subscribe.
 */
package com.youzan.zanpush;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

/**
 * A simple class to support RxJava Event Bus.
 */
public class RxBus {
    private SerializedSubject<Object, Object> publishSubject = new SerializedSubject<>(PublishSubject.create());
    private SerializedSubject<Object, Object> stickySubject = new SerializedSubject<>(BehaviorSubject.create());
    private static class InstanceHolder {
        private final static RxBus instance = new RxBus();
    }

    private RxBus() {
    }

    private static RxBus getInstance() {
        return InstanceHolder.instance;
    }

    public static <T> Observable<T> observe(Class<T> tClass) {
        return getInstance().publishSubject.ofType(tClass);
    }

    public static void post(Object obj) {
        getInstance().publishSubject.onNext(obj);
    }
}
