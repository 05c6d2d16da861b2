/*
 * Holds one app id in a private app_id field, set only by the constructor.
 */
package com.melsavio.phoenixonelauncher.store.bean.request;

public class DownloadStatisBody {
    private String app_id;

    public DownloadStatisBody(String appid) {
        app_id = appid;
    }
}
