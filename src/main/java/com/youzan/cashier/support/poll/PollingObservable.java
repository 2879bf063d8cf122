/*
 * Polls a device on a fixed timer for each subscriber. Each tick subclasses fetch one value, and
 * it is passed on only when areEqual says it differs from the last one passed. The timer's
 * subscription is tied to the subscriber, so unsubscribing stops it. Fetch errors are swallowed,
 * so the subscriber never receives onError from a fetch.
 */
package com.youzan.cashier.support.poll;

import com.youzan.cashier.support.core.IDevice;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Fetches a value from the device at a fixed interval and passes it on
 * to the subscriber only when it differs from the previous one.
 */
abstract class PollingObservable<T> implements Observable.OnSubscribe {
    protected final IDevice device;
    private final long intervalMs;

    public PollingObservable(IDevice device, long intervalMs) {
        this.device = device;
        this.intervalMs = intervalMs;
    }

    @Override
    public void call(Object o) {
        // The raw call hands the Rx subscriber to the typed subscribe below.
        subscribe((Subscriber) o);
    }

    protected abstract Observable<T> fetchValue();

    public void subscribe(final Subscriber<? super T> subscriber) {
        // This one-slot array holds the last emitted value for this subscription only; the inner
        // callbacks can change its contents though the reference is final. It starts at null, so a
        // first fetch of null is not emitted.
        @SuppressWarnings("unchecked")
        final T[] previous = (T[]) new Object[1];
        // Observable.interval waits intervalMs before the first tick, so the first value arrives
        // after one full interval.
        subscriber.add(Observable.interval(intervalMs, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if (!subscriber.isUnsubscribed()) {
                    fetchValue().subscribe(new Action1<T>() {
                        @Override
                        public void call(T t) {
                            // previous is updated even when the subscriber has gone, so a later
                            // subscriber check still compares against the newest value.
                            if (!areEqual(previous[0], t)) {
                                previous[0] = t;
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onNext(t);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // a failed fetch is ignored; polling goes on
                        }
                    });
                }
            }
        }));
    }

    protected abstract boolean areEqual(T lastValue, T t);
}
