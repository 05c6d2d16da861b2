/*
 * Keeps screen saver recommendations in static fields shared by every caller and refreshes them
 * from the server. getScreenData subscribes to the request through
 * SchedulersCompat.applyIoSchedulers and immediately returns the current cache, so a response is
 * visible only on a later call. A successful response replaces the cache, marks the connection as
 * succeeded and preloads each cover through Glide. A failure leaves both fields unchanged.
 */
package com.melsavio.phoenixonelauncher.screensaver;

import android.content.Context;

import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.net.BaseObserver;
import com.melsavio.phoenixonelauncher.net.BaseResponse;
import com.melsavio.phoenixonelauncher.net.GlideApp;
import com.melsavio.phoenixonelauncher.net.HttpManager;
import com.melsavio.phoenixonelauncher.net.SchedulersCompat;
import com.melsavio.phoenixonelauncher.store.bean.request.NoneBody;
import com.melsavio.phoenixonelauncher.store.bean.request.ScreenSaverBody;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class ScreenSaverHelper {

    /**
     * Null until a successful response, and it can stay null if that response has no screen list.
     */
    private static List<ScreenSaverBody.RecommendBean> mListBodys;
    //网络连接状态
    private static boolean mHasConnectSuccess = false;

    public static List<ScreenSaverBody.RecommendBean> getScreenData(final Context context, boolean isForce) {
        // A non-forced call fetches only while the cache is null and no request has succeeded.
        if ((mListBodys == null && !mHasConnectSuccess) || isForce) {
            HttpManager.get().getService().getScreenSaver(new NoneBody())
                    .compose(SchedulersCompat.<BaseResponse<ScreenSaverBody.DataBean>>applyIoSchedulers())
                    .subscribe(new BaseObserver<BaseResponse<ScreenSaverBody.DataBean>>() {
                        @Override
                        public void onStart(final Disposable d) {
                        }

                        @Override
                        public void onSuccess(final BaseResponse<ScreenSaverBody.DataBean> listBaseResponse) {
                            // A null list is stored as is. Because the success flag is still set,
                            // later non-forced calls return null without refetching.
                            mListBodys = listBaseResponse.getData().getScreen();
                            mHasConnectSuccess = true;
                            if (mListBodys != null) {
                                for (ScreenSaverBody.RecommendBean body : mListBodys) {
                                    // Preloading fills Glide's cache, so the dream service can
                                    // load these same covers without waiting on the network.
                                    GlideApp.with(context).load(body.getCover_hori()).preload();
                                    LogUtils.d("ScreenSaverHelper", "body = " + body.toString());
                                }
                            }

                        }

                        @Override
                        public void onFail(final String msg, final Throwable e) {
                        }
                    });
            // Usually returns the list as it was before this request, because the response arrives
            // asynchronously.
            return mListBodys;
        }
        return mListBodys;
    }
}
