/*
 * Carries one app id, stored in the public field app_id.
 */
package com.melsavio.phoenixonelauncher.store.bean.request;

public class AppDetailBody {
    public String app_id;

    public AppDetailBody(String appId) {
        app_id = appId;
    }
}
