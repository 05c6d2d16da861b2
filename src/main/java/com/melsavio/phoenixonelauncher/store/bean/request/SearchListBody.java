/*
 * Holds one search result entry made of four strings: name, app id, icon_160 and type. The
 * constructor fills all four, and each has a getter that returns the stored value and a setter
 * that replaces it with no checks. toString joins the fields into a single readable line.
 */
package com.melsavio.phoenixonelauncher.store.bean.request;

public class SearchListBody {

    private String name;
    private String app_id;
    private String icon_160;
    private String type;

    public SearchListBody(String name, String app_id, String icon_160, String type) {
        this.name = name;
        this.app_id = app_id;
        this.icon_160 = icon_160;
        this.type = type;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getIcon_160() {
        return icon_160;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setIcon_160(String icon_160) {
        this.icon_160 = icon_160;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Fields print in the order app id, name, type, icon, not the constructor's argument
        // order; a null field prints as the text null.
        return "appid = " + app_id + "; name = " + name + "; type = " + type + "; icon_160 = " + icon_160;
    }
}
