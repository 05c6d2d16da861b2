/*
 * Records launches and ad entries in the recent-items table behind
 * PackageProvider.PACKAGE.CONTENT_URI, keyed by package name. Each write method builds a
 * ContentValues row and queries for an existing row with that package name. It then updates that
 * row if one is found, or inserts a new one otherwise. Apps are written with type 1 and
 * display_type 2, while games and ad entries use type 0 and also carry a title and cover. Launch
 * times are stored in whole seconds.
 */
package com.melsavio.phoenixonelauncher.home.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.melsavio.phoenixonelauncher.db.PackageProvider;
import com.melsavio.phoenixonelauncher.home.HomePresenterImpl;

/**
 * 变更最近游戏/应用数据的帮助类
 */
public class HomeRecentHelper {

    /**
     * 启动应用，更新最近在玩的数据
     *
     * @param context     上下文
     * @param packageName 包名
     */
    public static void updateLaunchAppData(Context context, String packageName) {
        //更新最后启动时间
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("package_name", packageName);
        values.put("display_type", 2);
        // Milliseconds are divided down to seconds, e.g. 12345 ms is stored as 12.
        values.put("last_launch_time", System.currentTimeMillis() / 1000);

        String[] projection = new String[]{"package_name"};
        String selection = "package_name = ?";
        // The lookup only tests whether a row for this package already exists; the single
        // projected column and the sort order do not affect the branch taken below.
        Cursor cursor = context.getContentResolver().query(PackageProvider.PACKAGE.CONTENT_URI, projection, selection,
                new String[]{packageName}, "last_launch_time desc");
        // A null cursor or an empty result leads to insert, so a package seen for the first time
        // gets a new row and later launches overwrite that row.
        if (null != cursor && cursor.moveToFirst()) {
            context.getContentResolver().update(PackageProvider.PACKAGE.CONTENT_URI, values, selection, new String[]{packageName});
        } else {
            context.getContentResolver().insert(PackageProvider.PACKAGE.CONTENT_URI, values);
        }
        // The cursor is closed only after the write, and only if one was returned and is still
        // open.
        if (!(null == cursor || cursor.isClosed())) {
            cursor.close();
        }
    }

    /**
     * 启动游戏，更新最近在玩的数据
     *
     * @param context     上下文
     * @param packageName 包名
     * @param label       游戏名称
     * @param coverUrl    游戏封面
     */
    public static void updateLaunchGameData(Context context, String packageName,
                                            @Nullable String label, String coverUrl) {
        ContentValues values = new ContentValues();
        // Title and cover come from the first source that knows the package: the pre-recommend
        // list, then the pre-install arrays, both found through HomePresenterImpl index lookups
        // compared against -1, and only then the caller's arguments.
        int pos = HomePresenterImpl.indexPreRecommendData(packageName);
        final int preInstallIndex = HomePresenterImpl.indexPreInstallData(packageName);
        if (-1 != pos) {
            values.put("game_pic_url",
                    HomePresenterImpl.sPreRecommendData.get(pos).coverUrl);
            values.put("title",
                    HomePresenterImpl.sPreRecommendData.get(pos).name);
        } else if (-1 != preInstallIndex) {
            values.put("game_pic_url",
                    HomePresenterImpl.PRE_INSTALL_GAME_RES[preInstallIndex]);
            values.put("title",
                    HomePresenterImpl.PRE_INSTALL_GAME_NAME[preInstallIndex]);
        } else {
            // Only this fallback branch uses coverUrl and label; the two branches above ignore
            // them.
            values.put("game_pic_url", coverUrl);
            if (label != null) {
                values.put("title", label);
            } else {
                try {
                    // With no label, the installed application's label is read from
                    // PackageManager; if the package is not installed the title is stored as an
                    // empty string.
                    String name = context.getPackageManager().getApplicationLabel(context.getPackageManager().getPackageInfo(packageName,
                            0).applicationInfo).toString();
                    values.put("title", name);
                } catch (PackageManager.NameNotFoundException e) {
                    values.put("title", "");
                }
            }
        }
        // These keys are set after every branch, so each row written here has type 0 and
        // display_type 0 whichever source supplied the title.
        values.put("display_type", 0);
        values.put("last_launch_time", System.currentTimeMillis() / 1000);
        values.put("type", 0);
        values.put("package_name", packageName);
        values.put("last_launch_time", System.currentTimeMillis() / 1000);

        String[] projection = new String[]{"package_name"};
        String selection = "package_name = ?";
        // The existence check and update-or-insert choice are the same as in updateLaunchAppData;
        // on update, columns not present in values keep their stored contents.
        Cursor cursor = context.getContentResolver().query(PackageProvider.PACKAGE.CONTENT_URI, projection, selection,
                new String[]{packageName}, "last_launch_time desc");
        if (null != cursor && cursor.moveToFirst()) {
            context.getContentResolver().update(PackageProvider.PACKAGE.CONTENT_URI, values, selection, new String[]{packageName});
        } else {
            context.getContentResolver().insert(PackageProvider.PACKAGE.CONTENT_URI, values);
        }
        if (!(null == cursor || cursor.isClosed())) {
            cursor.close();
        }
    }

    /**
     * Writes an ad entry for a package. A null cover becomes an empty string, and the title falls
     * back to the installed app label or an empty string. The row gets type 0 and the caller's
     * displayType, then is updated or inserted as in the other methods.
     */
    public static void updateAdInfoData(Context context, String packageName,
                                        @Nullable String label, @Nullable String coverUrl, int displayType) {
        ContentValues values = new ContentValues();
        if (coverUrl != null) {
            values.put("game_pic_url", coverUrl);
        } else {
            values.put("game_pic_url", "");
        }
        values.put("display_type", 0);
        if (label != null) {
            values.put("title", label);
        } else {
            try {
                String name = context.getPackageManager().getApplicationLabel(context.getPackageManager()
                        .getPackageInfo(packageName, 0).applicationInfo).toString();
                values.put("title", name);
            } catch (PackageManager.NameNotFoundException e) {
                values.put("title", "");
            }
        }
        // This replaces the 0 put earlier, since ContentValues keeps the last value per key; e.g.
        // a displayType of 3 is stored as 3.
        values.put("display_type", displayType);
        values.put("last_launch_time", System.currentTimeMillis() / 1000);
        values.put("type", 0);
        values.put("package_name", packageName);
        values.put("last_launch_time", System.currentTimeMillis() / 1000);

        String[] projection = new String[]{"package_name"};
        String selection = "package_name = ?";

        Cursor cursor = context.getContentResolver().query(PackageProvider.PACKAGE.CONTENT_URI, projection, selection,
                new String[]{packageName}, "last_launch_time desc");
        if (null != cursor && cursor.moveToFirst()) {
            context.getContentResolver().update(PackageProvider.PACKAGE.CONTENT_URI, values, selection, new String[]{packageName});
        } else {
            context.getContentResolver().insert(PackageProvider.PACKAGE.CONTENT_URI, values);
        }
        if (!(null == cursor || cursor.isClosed())) {
            cursor.close();
        }
    }

    /**
     * 删除数据
     *
     * @param context     上下文
     * @param packageName 包名
     */
    public static void deleteRecentData(Context context, String packageName) {
        String selection = "package_name = ?";
        // Removes every row whose package_name matches; if none match, nothing changes.
        context.getContentResolver().delete(PackageProvider.PACKAGE.CONTENT_URI, selection, new String[]{packageName});
    }
}
