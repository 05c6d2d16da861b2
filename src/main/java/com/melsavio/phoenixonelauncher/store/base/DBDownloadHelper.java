/*
 * Keeps app download records in PackageProvider's download table through a ContentResolver, with
 * the package name as the key. Writes go through inserInfo, which calls queryInfo and then either
 * inserts a row or hands off to updateInfo, so each package name is meant to have one row. Reads
 * turn rows back into DownloadInfo with cursorToDownloadInfo. getDownloadList then overlays live
 * progress, file path, status and id from FileDownloader, so the states it returns come from the
 * downloader rather than from the stored column. Every write sets creatTime to the current time,
 * and that column drives the newest-first order of the list.
 */
package com.melsavio.phoenixonelauncher.store.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.db.PackageProvider;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.utils.AppInfoUtil;
import com.melsavio.phoenixonelauncher.utils.FileUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class DBDownloadHelper {

    /**
     * 数据库中插入数据，已存在时更新
     */
    public static void inserInfo(Context context, DownloadInfo info) {
        // A null info is ignored. For an existing package, updateInfo rewrites every mapped
        // column, creatTime included, instead of adding a second row.
        if (info != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (queryInfo(context, info.getPkgName())) {
                updateInfo(context, info);
            } else {
                LogUtils.w("DBDownloadHelper", " 插入Info=" + info.toString());
                contentResolver.insert(PackageProvider.DOWNLOAD_INFO.CONTENT_URI, downloadToContentValue(info));
            }

        }

    }

    public static void deleteInfo(Context context, String pkgName) {
        // A null package name makes this a no-op.
        if (pkgName == null) {
            return;
        }
        // Rows for packages that are installed on the device are kept, so only records of apps
        // that are not installed get removed.
        if (AppInfoUtil.isPkgInstalled(pkgName)) {
            return;
        }
        if (queryInfo(context, pkgName)) {
            ContentResolver contentResolver = context.getContentResolver();
            String where = "pkgName=?";
            contentResolver.delete(PackageProvider.DOWNLOAD_INFO.CONTENT_URI, where, new String[]{pkgName});
        }
    }

    public static void updateInfo(Context context, DownloadInfo info) {
        // If no row has a matching pkgName, the update writes nothing. Because creatTime is reset
        // to now, an updated record moves to the top of getDownloadList.
        if (info != null) {
            LogUtils.e("DBDownloadHelper", " 更新Info=" + info.toString());
            String where = "pkgName=?";
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.update(PackageProvider.DOWNLOAD_INFO.CONTENT_URI, downloadToContentValue(info), where,
                    new String[]{String.valueOf(info.getPkgName())});
        }

    }


    /**
     * 根据包名查询对应数据库是否存在
     */
    public static boolean queryInfo(Context context, String pkgName) {
        boolean flag = false;
        ContentResolver contentResolver = context.getContentResolver();
        String where = "pkgName=?";
        // Only the pkgName column is projected because only the presence of a row matters; the
        // result is true when at least one row matches.
        Cursor cursor = contentResolver.query(PackageProvider.DOWNLOAD_INFO.CONTENT_URI, new String[]{"pkgName"}, where,
                new String[]{String.valueOf(pkgName)}, null);
        if (cursor.moveToNext()) {
            flag = true;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        LogUtils.w("DBDownloadHelper", flag + "查询queryInfo=" + pkgName.toString());
        return flag;
    }

    /**
     * 根据包名获取数据
     */
    public static DownloadInfo getDownloadInfo(Context context, String pkgName) {
        // Returns null when there is no cursor or no matching row. Only the first match is mapped,
        // and it keeps the stored state and downloadId, without the live values that
        // getDownloadList adds.
        DownloadInfo info = null;
        ContentResolver contentResolver = context.getContentResolver();
        String where = "pkgName=?";
        Cursor cursor = contentResolver.query(PackageProvider.DOWNLOAD_INFO.CONTENT_URI,
                PackageProvider.DOWNLOAD_INFO.DEFAULT_PROJECTION, where, new String[]{String.valueOf(pkgName)}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                info = cursorToDownloadInfo(cursor);
            }
            if (cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * 数据库中取出数据，isAll 为 false 时排除 state 为 -3 的记录
     */
    public static List<DownloadInfo> getDownloadList(Context context, boolean isAll) {
        ContentResolver contentResolver = context.getContentResolver();
        String where = "";
        // The -3 filter is applied to the stored state column, before the live status replaces it
        // below. A returned item can therefore show a different state than the one it was filtered
        // on.
        if (!isAll) {
            where = "state!=-3";
        }
        Cursor cursor = contentResolver.query(PackageProvider.DOWNLOAD_INFO.CONTENT_URI,
                PackageProvider.DOWNLOAD_INFO.DEFAULT_PROJECTION, where, null, "creatTime desc");
        List<DownloadInfo> downloadList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadInfo info = cursorToDownloadInfo(cursor);
                // Progress is read with the downloadId stored in the row, before that id is
                // replaced two lines below.
                info.sofar = (int) FileDownloader.getImpl().getSoFar(info.getDownloadId());
                info.total = (int) FileDownloader.getImpl().getTotal(info.getDownloadId());
                // The path is not read from the table. It is rebuilt from the package name plus
                // ".apk", and the live status and the new id are both derived from this path
                // together with the download URL.
                info.path = FileUtils.downloadFilepath(info.getPkgName() + ".apk", false).getAbsolutePath();
                info.setState(FileDownloader.getImpl().getStatus(info.getDownUrl(), info.path));
                // The id generated from URL and path replaces the stored id only in the returned
                // object; it is not written back to the table.
                info.setDownloadId(FileDownloadUtils.generateId(info.getDownUrl(), info.path));
                downloadList.add(info);
            }
            if (cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return downloadList;
    }


    /**
     * creatTime comes from the clock, not from the bean. path, sofar, total, speed and isUpdate
     * have no column and are not stored.
     */
    private static ContentValues downloadToContentValue(DownloadInfo bean) {
        ContentValues values = new ContentValues();
        values.put("pkgName", bean.getPkgName());
        values.put("name", bean.getAppName());
        values.put("iconUrl", bean.getIconUrl());
        values.put("downloadUrl", bean.getDownUrl());
        values.put("downloadId", bean.getDownloadId());
        values.put("type", bean.getType());
        values.put("verticalUrl", bean.getVerImgUrl());
        values.put("horizontalUrl", bean.getHorImgUrl());
        values.put("state", bean.getState());
        values.put("creatTime", System.currentTimeMillis());
        return values;
    }

    /**
     * 游标转换成 DownloadInfo
     */
    private static DownloadInfo cursorToDownloadInfo(Cursor cursor) {
        // Column names must match the ones written by downloadToContentValue. Fields with no
        // column here (path, sofar, total, creatTime) keep their defaults.
        DownloadInfo bean = new DownloadInfo();
        bean.setPkgName(cursor.getString(cursor.getColumnIndex("pkgName")));
        bean.setAppName(cursor.getString(cursor.getColumnIndex("name")));
        bean.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
        bean.setDownUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
        bean.setDownloadId(cursor.getInt(cursor.getColumnIndex("downloadId")));
        bean.setState(cursor.getInt(cursor.getColumnIndex("state")));
        bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
        bean.setVerImgUrl(cursor.getString(cursor.getColumnIndex("verticalUrl")));
        bean.setHorImgUrl(cursor.getString(cursor.getColumnIndex("horizontalUrl")));
        return bean;
    }
}
