/*
 * A process-wide singleton that pushes Intent events into one RxJava PublishSubject, serialized so
 * that posts from several threads reach it one at a time.
 */
package com.youzan.cashier.support.utils;

import android.content.Intent;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

/**
 * 事件总线
 */
public class EventBus {

    private final SerializedSubject<Intent, Intent> subject;

    private EventBus() {
        // SerializedSubject makes the bus thread safe
        subject = new SerializedSubject<>(PublishSubject.create());
    }

    public static synchronized EventBus getInstance() {
        // Holder is initialised on first access, so the class loader creates the single instance
        // lazily.
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final EventBus INSTANCE = new EventBus();
    }

    /**
     * 发布事件
     *
     * @param event 事件对象
     */
    public void post(Intent event) {
        // A PublishSubject keeps no history, so an event posted before a subscriber exists never
        // reaches it.
        subject.onNext(event);
    }

}
