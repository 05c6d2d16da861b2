/*
 * Holds one app download record. The identity, URL, type, state and id fields are the ones
 * DBDownloadHelper stores in the download table. The public fields path, sofar, total, speed and
 * isUpdate are runtime values that are never stored; getDownloadList fills path, sofar and total
 * from the downloader. state, type and downloadId are plain ints whose meanings are set by
 * callers.
 */
package com.melsavio.phoenixonelauncher.store.bean;

import java.io.Serializable;

public class DownloadInfo implements Serializable {

    private String pkgName;
    private String appName;
    private String iconUrl;
    /**
     * getDownloadList overwrites this with the downloader's live status; the stored value is what
     * its -3 filter checks.
     */
    private int state;
    public String path;
    /**
     * sofar and total are FileDownloader byte counts narrowed to int in getDownloadList. speed is
     * not set anywhere in the shown code.
     */
    public int sofar;
    public int total;
    public int speed;
    /**
     * getDownloadList replaces this with the id generated from the download URL and path.
     */
    private int downloadId;
    private String downUrl;
    /**
     * Defaults to 1, and only the no-argument constructor keeps that default.
     */
    private int type = 1;
    private String verImgUrl;
    private String horImgUrl;
    /**
     * Set to the current time by the first two argument constructors. DBDownloadHelper writes its
     * own timestamp instead of this field and never reads it back.
     */
    private long creatTime;

    public DownloadInfo() {
    }

    public DownloadInfo(String pkgName, String appName, String iconUrl, String downUrl, int state, int type) {
        this.pkgName = pkgName;
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.state = state;
        this.downUrl = downUrl;
        this.type = type;
        creatTime = System.currentTimeMillis();

    }

    public DownloadInfo(String pkgName, String appName, String iconUrl, String downUrl, int state, String verUrl, String horImgUrl, int type) {
        this.pkgName = pkgName;
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.state = state;
        this.downUrl = downUrl;
        this.verImgUrl = verUrl;
        this.horImgUrl = horImgUrl;
        this.type = type;
        creatTime = System.currentTimeMillis();
    }

    /**
     * This constructor leaves state and creatTime at 0, and it is the only constructor that sets
     * isUpdate.
     */
    public DownloadInfo(String pkgName, String appName, String iconUrl, String downUrl, int type, boolean isUpdate) {
        this.pkgName = pkgName;
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.downUrl = downUrl;
        this.isUpdate = isUpdate;
        this.type = type;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getState() {
        return state;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    /**
     * Set through the constructor above or directly; it is not stored in the database.
     */
    public boolean isUpdate;

    @Override
    public String toString() {
        return "DownloadInfo{" +
                ", appName='" + appName + '\'' +
                ", state=" + state +
                "', sofar=" + sofar +
                "', verUrl='" + verImgUrl +
                "', horVer='" + horImgUrl +
                "', downId='" + downloadId +
                '\'' +
                '}';
    }

    public String getVerImgUrl() {
        return verImgUrl;
    }

    public void setVerImgUrl(String verImgUrl) {
        this.verImgUrl = verImgUrl;
    }

    public String getHorImgUrl() {
        return horImgUrl;
    }

    public void setHorImgUrl(String horImgUrl) {
        this.horImgUrl = horImgUrl;
    }
}
