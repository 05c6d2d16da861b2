/*
 * Lazily creates one Retrofit client and its HttpService proxy; every caller shares that proxy
 * through get().getService().
 */
package com.melsavio.phoenixonelauncher.net;

import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.phoenixonelauncher.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one HttpService, built on first use against the server_url string resource. Replies
 * are decoded with Gson and every call returns an RxJava Observable.
 */
public class HttpManager {
    /**
     * Marked volatile so that under double-checked locking, a thread that sees a non-null
     * reference also sees a fully built instance.
     */
    private static volatile HttpManager sInstance;

    private final HttpService mService;

    private HttpManager() {
        // Reads the base url through the application instance, so LauncherApplication must exist
        // before the first get(); Retrofit rejects a base url that does not end with a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(LauncherApplication.getInstance().getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mService = retrofit.create(HttpService.class);
    }

    public static HttpManager get() {
        if (sInstance == null) {
            // The second null check, made inside the lock, stops two threads that both passed the
            // first check from each building a client.
            synchronized (HttpManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpManager();
                }
            }
        }
        return sInstance;
    }

    public HttpService getService() {
        return mService;
    }
}
