/*
 * Gson writes the two constructor fields for a request and fills all four when reading the reply;
 * icon_160 and download_url stay null in a request object, and Gson omits null fields by default
 * when writing.
 */
package com.melsavio.phoenixonelauncher.store.bean;

/**
 * Sent with the package name and installed version code to ask for updates; the server answers
 * with the same type, one entry per app that has a newer version, adding its icon and download url.
 */
public class AppUpdateBean {

    private String app_id;
    private int version_code;
    private String icon_160;
    private String download_url;

    public AppUpdateBean(String app_id, int version_code) {
        this.app_id = app_id;
        this.version_code = version_code;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getIcon_160() {
        return icon_160;
    }

    public String getDownload_url() {
        return download_url;
    }
}
