/*
 * Adapts RxJava's four Observer callbacks to two outcomes: onSubscribe goes to the optional
 * onStart hook, each onNext to onSuccess, and onError to onFail along with the throwable's
 * message, while completion is ignored.
 */
package com.melsavio.phoenixonelauncher.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for HttpService calls. T is the whole reply, e.g. BaseResponse<List<GameListBean>>.
 * Each reply goes to onSuccess and any error, network or parsing, to onFail.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    public abstract void onSuccess(T t);

    public abstract void onFail(String msg, Throwable e);

    /**
     * Called on subscription, before any result, so callers can keep the Disposable.
     */
    public void onStart(Disposable d) {
    }

    @Override
    public void onSubscribe(Disposable d) {
        onStart(d);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // Throwable.getMessage() returns null for errors created without a message, so onFail must
        // accept a null msg.
        onFail(e.getMessage(), e);
    }

    @Override
    public void onComplete() {
    }
}
