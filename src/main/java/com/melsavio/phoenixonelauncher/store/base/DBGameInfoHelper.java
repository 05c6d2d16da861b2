/*
 * Writes GameListBean entries into PackageProvider's remote game table and reads one back by
 * package name. insertGameInfo converts each bean with gameBeanToContentValue, which stores its
 * app_id in the pkg_name column. getGameBeanByPkg queries that column, and cursorToGameBean
 * mirrors the same six columns to rebuild a bean.
 */
package com.melsavio.phoenixonelauncher.store.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.melsavio.phoenixonelauncher.db.PackageProvider;
import com.melsavio.phoenixonelauncher.store.bean.GameListBean;

import java.util.List;

/**
 * 管理远程Game信息
 */

public class DBGameInfoHelper {

    public static void insertGameInfo(Context context, List<GameListBean> beanList) {
        // A null list is ignored, and an empty list inserts nothing.
        if (beanList == null) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Every bean becomes an insert call with no existence check, unlike
        // DBDownloadHelper.inserInfo.
        for (GameListBean bean : beanList) {
            contentResolver.insert(PackageProvider.REMOTE_GAME_INFO.CONTENT_URI, gameBeanToContentValue(bean));
        }
    }

    public static GameListBean getGameBeanByPkg(Context context, String pkgName) {

        GameListBean bean = null;
        // A null or empty name skips the query and returns null.
        if (!TextUtils.isEmpty(pkgName)) {
            ContentResolver contentResolver = context.getContentResolver();
            String where = "pkg_name=?";
            Cursor cursor = contentResolver.query(PackageProvider.REMOTE_GAME_INFO.CONTENT_URI,
                    PackageProvider.REMOTE_GAME_INFO.DEFAULT_PROJECTION, where, new String[]{pkgName}, null);
            if (cursor != null) {
                // Only the first matching row is used.
                if (cursor.moveToFirst()) {
                    bean = cursorToGameBean(cursor);
                }
                cursor.close();
            }
        }
        return bean;
    }

    private static ContentValues gameBeanToContentValue(GameListBean bean) {
        ContentValues values = new ContentValues();
        // app_id is stored as pkg_name, so a lookup by package name finds beans whose app_id
        // equals that name.
        values.put("pkg_name", bean.getApp_id());
        values.put("name", bean.getName());
        values.put("icon_160", bean.getIcon_160());
        values.put("icon_512", bean.getIcon_512());
        values.put("cover_hori", bean.getCover_hori());
        values.put("cover_vert", bean.getCover_vert());
        return values;
    }

    private static GameListBean cursorToGameBean(Cursor cursor) {
        GameListBean bean = new GameListBean();
        bean.setApp_id(cursor.getString(cursor.getColumnIndex("pkg_name")));
        bean.setName(cursor.getString(cursor.getColumnIndex("name")));
        bean.setIcon_160(cursor.getString(cursor.getColumnIndex("icon_160")));
        bean.setIcon_512(cursor.getString(cursor.getColumnIndex("icon_512")));
        bean.setCover_hori(cursor.getString(cursor.getColumnIndex("cover_hori")));
        bean.setCover_vert(cursor.getString(cursor.getColumnIndex("cover_vert")));
        return bean;
    }
}
