/*
 * Wraps an array of AppUpdateBean values in a private apps field, keeping the caller's array
 * reference.
 */
package com.melsavio.phoenixonelauncher.store.bean.request;

import com.melsavio.phoenixonelauncher.store.bean.AppUpdateBean;

public class AppUpdateBody {

    private AppUpdateBean[] apps;

    public AppUpdateBody(AppUpdateBean[] apps) {
        this.apps = apps;
    }
}
