/*
 * Process-wide event bus: post pushes any object into one shared subject, and observers filter
 * that stream by type, subscribing and unsubscribing on the IO scheduler and receiving events on
 * the Android main thread. Because the subject is a PublishSubject, observers only see events
 * posted after they subscribe.
 */
package com.youzan.meiye.common.bus;

import android.content.Intent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class EventBus {
    /**
     * The serialized wrapper orders onNext calls made from different threads before they reach the
     * publish subject.
     */
    private final SerializedSubject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    private static class InstanceHolder {

        private static final EventBus instance = new EventBus();
    }

    public static synchronized EventBus getInstance() {
        return InstanceHolder.instance;
    }

    private EventBus() {

    }

    @Deprecated
    public <T> Observable<T> observeType(Class<T> eventType) {
        return subject.ofType(eventType)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    /**
     * Only events that are Intent instances pass the filter; every other posted object is ignored
     * by these observers.
     */
    public Observable<Intent> observeIntent() {
        return subject.ofType(Intent.class)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
