/*
 * Application-wide event bus held in one enum constant and backed by a serialized
 * PublishProcessor; toSubscriber returns a stream filtered by type and buffered under
 * backpressure.
 */
package com.melsavio.phoenixonelauncher.home.rxbus;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

public enum RxBus {
    INSTANCE;
    public static final String TAG = RxBus.class.getName();
    private FlowableProcessor<Object> mRxBus;


    RxBus() {
        mRxBus = PublishProcessor.create().toSerialized();
    }

    public void postEvent(Object object) {
        synchronized (RxBus.class) {
            // Events posted while nothing is subscribed are dropped, because PublishProcessor
            // keeps no past events.
            if (hasSubscribers()) {
                mRxBus.onNext(object);
            }
        }
    }

    public Flowable<Object> toSubscriber() {
        return toSubscriber(Object.class);
    }

    public <T> Flowable<T> toSubscriber(Class<T> type) {
        return mRxBus.ofType(type).onBackpressureBuffer();
    }

    private boolean hasSubscribers() {
        return mRxBus.hasSubscribers();
    }
}
