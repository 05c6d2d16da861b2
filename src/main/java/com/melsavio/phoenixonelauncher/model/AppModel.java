/*
 * Mutable record for a launchable app entry: package and activity names, a display name and icon
 * sources, with a string dump for logging.
 */
package com.melsavio.phoenixonelauncher.model;

import android.graphics.drawable.Drawable;

public class AppModel {
    public int id;
    public String packageName;
    public String activityName;
    public String showName;
    public String iconUrl;
    public Drawable drawbleIcon;
    public int localIconRes;
    /**
     * Stays 1 after every constructor unless assigned later.
     */
    public int type = 1;
    public int position;

    public AppModel() {

    }

    public AppModel(String showName) {
        this.showName = showName;
    }

    /**
     * Leaves id, iconUrl, localIconRes and position at their defaults.
     */
    public AppModel(String showName, String packageName, String activityName, Drawable icon) {
        this.showName = showName;
        this.packageName = packageName;
        this.activityName = activityName;
        this.drawbleIcon = icon;
    }

    /**
     * Prints every field except drawbleIcon and localIconRes; null strings appear as "null".
     */
    @Override
    public String toString() {
        String result = "";
        result += "id = " + id;
        result += "; packageName = " + packageName;
        result += "; activityName = " + activityName;
        result += "; showName = " + showName;
        result += "; iconUrl = " + iconUrl;
        result += "; type = " + type;
        result += "; position = " + position;
        return result;
    }
}
