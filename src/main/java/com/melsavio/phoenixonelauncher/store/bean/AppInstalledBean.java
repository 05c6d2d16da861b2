/*
 * Mutable record of an installed package, filled through setters. Unlike the server beans it is
 * not Serializable, and it holds a Drawable, which cannot be serialized. Every field starts as
 * null, 0 or false until its setter runs.
 */
package com.melsavio.phoenixonelauncher.store.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed app read from the package manager. size is already formatted for display. game and
 * update start false; downloadUrl is set only when the server offers an update.
 */
public class AppInstalledBean {

    private String pkg;
    private String name;
    private Drawable icon;
    private String size;
    /**
     * version is the readable name; versionCode is the integer form, the kind AppUpdateBean
     * carries.
     */
    private String version;
    private int versionCode;
    /**
     * Primitive flags, so callers need no null check.
     */
    private boolean game;
    private boolean update;
    private String downloadUrl;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isGame() {
        return game;
    }

    public void setGame(boolean game) {
        this.game = game;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Leaves out downloadUrl as well as the icon.
     */
    @Override
    public String toString() {
        // Log text only; the icon is left out.
        return "AppInstalledBean{" +
                "pkg='" + pkg + '\'' +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", versionCode=" + versionCode +
                ", size='" + size + '\'' +
                ", game=" + game +
                ", update=" + update +
                '}';
    }
}
