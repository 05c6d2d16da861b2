/*
 * Eager singleton holding the two values that init supplies. Both fields are volatile, so values
 * set by init on one thread are seen by CZUpdateHelper running on another.
 */
package com.melsavio.updateconfig;

import android.content.Context;

/**
 * Process-wide settings of the SDK: the application context and the base URL of the update
 * server. init must run (normally in Application.onCreate) before any SDK part is used.
 */
public class SDKConfig {

    private static final SDKConfig sInstance = new SDKConfig();

    private volatile Context mContext;
    private volatile String mServerUrl;

    private SDKConfig() {
    }

    public static SDKConfig getsInstance() {
        return sInstance;
    }

    /**
     * Keeps the application context of context, and serverUrl (e.g. "http://host:port/"), which
     * CZUpdateHelper puts in front of each request's API path.
     */
    public void init(Context context, String serverUrl) {
        Context appContext = context.getApplicationContext();
        // getApplicationContext can return null, in which case the given context is kept instead.
        mContext = appContext != null ? appContext : context;
        mServerUrl = serverUrl;
    }

    /**
     * Null until init has run.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Null until init has run.
     */
    public String getServerUrl() {
        return mServerUrl;
    }
}
