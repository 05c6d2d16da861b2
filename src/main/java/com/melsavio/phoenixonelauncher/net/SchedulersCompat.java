/*
 * Supplies a reusable transformer that moves the subscription of an Observable chain onto RxJava's
 * io pool and its emissions onto the Android main thread.
 */
package com.melsavio.phoenixonelauncher.net;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulersCompat {
    /**
     * For compose(): subscribes (and so sends the request) on the io scheduler and delivers
     * results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applyIoSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn puts the upstream work, the network call, on io; observeOn then
                // passes each item and the terminal event to the main looper, where observers may
                // touch views.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
