package com.melsavio.phoenixonelauncher.utils;

import com.melsavio.phoenixonelauncher.net.BaseResponse;
import com.melsavio.phoenixonelauncher.utils.disk.CacheUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class CacheObservable {
    public static <T> Observable<BaseResponse<T>> creatCacheObservable(final String cacheKey) {
        // Each subscription emits one response and completes. Its data is whatever is cached under
        // cacheKey, cast unchecked to T, so a wrong type fails only where the caller uses it.
        return Observable.create(new ObservableOnSubscribe<BaseResponse<T>>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse<T>> emitter) throws Exception {
                BaseResponse<T> response = new BaseResponse<>();
                response.setData((T) CacheUtil.getInstance().getAsSerializable(cacheKey));
                emitter.onNext(response);
                emitter.onComplete();
            }
        });
    }
}
