/*
 * Holds shared constants: settings intent actions, log tags, download and page limits,
 * file-browser directory markers, and paths under external storage.
 */
package com.melsavio.phoenixonelauncher.utils;

import android.os.Environment;

import java.io.File;

/**
 * 软件常量类
 */
public class Constant {
    public static final String ACTION_PERIPHERAL_SETTINGS = "android.settings.PERIPHERAL_SETTINGS";
    public static final String ACTION_ETHERNET_SETTINGS = "android.settings.ETHERNET_SETTINGS";
    /**
     * Not final, so any code may reassign this tag at runtime and every later reader sees the new
     * value.
     */
    public static String LOADVIEW_TAG = "loadview_tag";
    public static final String LOG_TAG_FOR_HTTP_TRANSFER = "http_transfer";
    public static final String LOG_TAG_FOR_FRAGMENT_LIFECIRCLE = "fragment_lifecircle";
    public static final int MAX_DOWNLOAD_COUNT = 6;
    public static final int PAGE_COUNT_GAME = 1800;
    public static final int PAGE_COUNT_APP = 1800;
    public static final String DIR_NET_NEIGHBORHOOD = "smb://";
    public static final String DIR_CATEGORY_PREFIX = "#category:";
    public static final String DIR_RECENT = "#history";
    /**
     * Resolved once when the class is first loaded, so the recycle and personal-space paths built
     * from it stay fixed from then on, even if the storage location later changes.
     */
    public static final String DIR_EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String DIR_RECYCLE = DIR_EXTERNAL_STORAGE + File.separator + ".recycle";
    public static final String DIR_USER_SPACE = DIR_EXTERNAL_STORAGE + File.separator + "PersonalSpace";
    public static final String NEED_CACHE = "need_cache";
    public static final String HOME_RECOMMEND_DATA_FILE_NAME = "home_recommend_data";
}
