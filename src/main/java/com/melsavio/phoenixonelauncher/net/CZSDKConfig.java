/*
 * Forwards the context and the server_url string resource to the SDKConfig singleton; HttpManager
 * reads the same resource as its base url.
 */
package com.melsavio.phoenixonelauncher.net;

import android.content.Context;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.updateconfig.SDKConfig;

public class CZSDKConfig {
    /**
     * Hands the SDK the application context and the server address. Must run before the crash
     * detector and the online configuration, which read the context from SDKConfig.
     */
    public static void initConfig(Context context) {
        SDKConfig.getsInstance().init(context, context.getString(R.string.server_url));
    }
}
