/*
 * Static helpers around the launcher application's PackageManager: they check whether a package is
 * installed, build an AppInstalledBean with icon, label, APK size and version, read a version
 * code, and start the launch, install and uninstall activities. launchApp also records each launch
 * in the home screen's recent data through HomeRecentHelper, using the download record from
 * DBDownloadHelper to tell games from apps. The lookup methods use the application singleton
 * instead of a passed Context, so LauncherApplication must already be initialised when they run.
 */
package com.melsavio.phoenixonelauncher.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.Formatter;
import android.widget.Toast;

import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.db.PackageProvider;
import com.melsavio.phoenixonelauncher.home.helper.HomeRecentHelper;
import com.melsavio.phoenixonelauncher.store.base.DBDownloadHelper;
import com.melsavio.phoenixonelauncher.store.bean.AppInstalledBean;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;

import java.io.File;

public class AppInfoUtil {
    /**
     * 判断某个包是否安装。true 表示已安装，false 表示未安装。
     *
     * @param pkgName
     * @return
     */
    public static boolean isPkgInstalled(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for no extra package details; a missing package throws
            // NameNotFoundException, which is swallowed so packageInfo stays null and the method
            // returns false.
            packageInfo = LauncherApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 通过pkgName获取应用程序信息
     *
     * @param pkg
     * @return
     */
    public static AppInstalledBean getAppInfoByPkg(String pkg) {
        // The bean is created up front and replaced with null if the package is missing, so
        // callers must null-check the result; any fields set before the failure are discarded with
        // it.
        AppInstalledBean bean = new AppInstalledBean();
        try {
            PackageManager pm = LauncherApplication.getInstance().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
            bean.setPkg(pkg);
            bean.setIcon(pm.getApplicationIcon(packageInfo.applicationInfo));
            bean.setName(pm.getApplicationLabel(packageInfo.applicationInfo).toString());
            // Size is the length of the package's public APK file, turned into a display string
            // with units by Formatter; File.length() gives 0 if the path cannot be read.
            String sourceDir = packageInfo.applicationInfo.publicSourceDir;
            File file = new File(sourceDir);
            bean.setSize(Formatter.formatFileSize(LauncherApplication.getInstance(), file.length()));
            bean.setVersion(packageInfo.versionName);
            bean.setVersionCode(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            bean = null;
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 通过pkg包名 获取已安装程序VersionCode
     *
     * @param pkg
     * @return
     */
    public static int getVersionCode(String pkg) {
        // Stays 0 when the package is not installed, so callers see 0 both for a missing package
        // and for a real version code of 0.
        int verCode = 0;
        try {
            verCode = LauncherApplication.getInstance().getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 启动App
     *
     * @param context
     * @param packageName
     */
    public static void launchApp(Context context, String packageName, String name, int type) {
        try {
            // The launch intent comes from the package's launcher entry; any exception from
            // lookup, start or the recent-data updates below is caught at the end and shown as a
            // toast.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(launchIntent);

            // type selects how the launch is recorded: 0 records a game with the download record's
            // vertical image URL (null when no record exists), 1 records an app, and any other
            // value decides from the stored record's type.
            if (type == 0) {
                //直接点击本地游戏
                DownloadInfo info = DBDownloadHelper.getDownloadInfo(context, packageName);
                HomeRecentHelper.updateLaunchGameData(context, packageName, name, info == null ? null : info.getVerImgUrl());
            } else if (type == 1) {
                //直接点击本地应用
                HomeRecentHelper.updateLaunchAppData(context, packageName);
            } else {
                //商店更新后点击运行
                DownloadInfo info = DBDownloadHelper.getDownloadInfo(context, packageName);
                // Only a stored record typed as a game is recorded as a game; no record, or any
                // other type, falls back to app data.
                if (info != null && info.getType() == PackageProvider.DOWNLOAD_INFO.TYPE_GAME) {
                    HomeRecentHelper.updateLaunchGameData(context, packageName, name, info.getVerImgUrl());
                } else {
                    HomeRecentHelper.updateLaunchAppData(context, packageName);
                }

            }

        } catch (Exception e) {
            // Because the recent-data updates run after startActivity inside the same try, a
            // failure there also shows this toast even though the app did open.
            Toast.makeText(context, context.getString(R.string.download_open_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 安装Apk
     *
     * @param context
     * @param path
     * @return void
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FileProvider7 supplies the URI for the APK file, and the read-permission flag added next
        // lets the installer activity open it.
        Uri uri = FileProvider7.getUriForFile(context,
                new File(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The APK MIME type routes the VIEW intent to the package installer; NEW_TASK is set so a
        // non-Activity context can start it.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);

    }

    /**
     * 卸载
     *
     * @param context
     * @param packageName
     */
    public static void unInstallApk(Context context, String packageName) {
        // ACTION_DELETE with a package: URI opens the system uninstall confirmation for that
        // package; the call returns at once and reports no outcome.
        Uri packageURI = Uri.fromParts("package", packageName, null);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }
}
