/*
 * Gson-filled list entry with getters and setters; the field names are the JSON keys, so renaming
 * one breaks parsing. With no serialVersionUID declared, changing the fields makes copies
 * serialized earlier unreadable.
 */
package com.melsavio.phoenixonelauncher.store.bean;

import java.io.Serializable;

/**
 * One game or app in a store list. app_id is the package name. It is Serializable because lists
 * of it are handed on in Bundles and kept inside the cached detail.
 */
public class GameListBean implements Serializable {

    private String app_id;
    private String name;
    /**
     * Any image field is null when the reply leaves it out, so callers should check before loading
     * it.
     */
    private String icon_160;
    private String icon_512;
    private String cover_hori;
    private String cover_vert;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_160() {
        return icon_160;
    }

    public void setIcon_160(String icon_160) {
        this.icon_160 = icon_160;
    }

    public String getIcon_512() {
        return icon_512;
    }

    public void setIcon_512(String icon_512) {
        this.icon_512 = icon_512;
    }

    public String getCover_hori() {
        return cover_hori;
    }

    public void setCover_hori(String cover_hori) {
        this.cover_hori = cover_hori;
    }

    public String getCover_vert() {
        return cover_vert;
    }

    public void setCover_vert(String cover_vert) {
        this.cover_vert = cover_vert;
    }
}
