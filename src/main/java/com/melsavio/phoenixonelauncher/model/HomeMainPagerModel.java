/*
 * One pager page entry holding package, name, cover URL, a display type string and a display time.
 */
package com.melsavio.phoenixonelauncher.model;

public class HomeMainPagerModel {
    static final public String SPLASH_DISPLAY_TYPE_GAME = "game";
    static final public String SPLASH_DISPLAY_TYPE_TOPIC = "topic";
    public String packageName;
    public String showName;
    public String coverUrl;
    public String display_type;
    public int displayTime;

    /**
     * Leaves out display_type.
     */
    @Override
    public String toString() {
        return "HomeMainPagerModel{" +
                "packageName='" + packageName + '\'' +
                ", showName='" + showName + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", displayTime=" + displayTime +
                '}';
    }
}
