/*
 * Holds the string constants used as statistics event ids; in the shown code only
 * STORE_TAB_APP_TYPE is used, as the event id for app category tab selections.
 */
package com.melsavio.phoenixonelauncher.stat;

public class Stat {

    // 商店 Tab有 游戏、应用、专题、下载

    public static final String STORE_GAME_TAB = "game";
    public static final String STORE_APP_TAB = "app";
    public static final String STORE_SUBJECT = "subject";
    public static final String STORE_DOWNLOAD_TAB = "download";

    /**
     * 应用二级 类目
     */
    public static final String STORE_TAB_APP_TYPE = "app_type";

    /**
     * 游戏二级类目
     */
    public static final String STORE_TAB_GAME_TYPE = "game_type";


}
