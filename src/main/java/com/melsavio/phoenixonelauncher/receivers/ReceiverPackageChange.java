/*
 * Reacts to app install, update and removal broadcasts. On a true uninstall it drops recent-use
 * data for prebuilt recommended packages, deletes the download record and tells every
 * InstallManager observer. On install or update it refreshes launch data for recommended packages,
 * posts a home refresh event and deletes the downloaded install file. It notifies observers only
 * of a fresh install.
 */
package com.melsavio.phoenixonelauncher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.phoenixonelauncher.home.HomePresenterImpl;
import com.melsavio.phoenixonelauncher.home.helper.HomeRecentHelper;
import com.melsavio.phoenixonelauncher.home.rxbus.RxBus;
import com.melsavio.phoenixonelauncher.home.rxbus.event.HomeFocusPostion;
import com.melsavio.phoenixonelauncher.store.base.DBDownloadHelper;
import com.melsavio.phoenixonelauncher.store.download.InstallManager;
import com.melsavio.phoenixonelauncher.utils.FileUtils;

public class ReceiverPackageChange extends BroadcastReceiver {//安装包变化

    private Context mContext;
    IntentFilter mFilter;

    /**
     * Leaves context and filter unset, so registerReceiver and unregisterReceiver fail on such an
     * instance; onReceive uses only its own arguments.
     */
    public ReceiverPackageChange() {

    }

    public ReceiverPackageChange(Context context) {
        mContext = context;
        mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        mFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        mFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme does not
        // match intents that have data.
        mFilter.addDataScheme("package");
    }

    public Intent registerReceiver() {
        return mContext.registerReceiver(this, mFilter);
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(this);
        mContext = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = intent.getData().getSchemeSpecificPart();
        // An upgrade sends REMOVED and then ADDED with this extra set, so the old version's
        // removal can be told apart from a real uninstall.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            if (!replacing) {
                // 内置推荐的包被卸载时，删除其最近使用数据
                if (HomePresenterImpl.sPreRecommendPackage.contains(packageName)) {
                    HomeRecentHelper.deleteRecentData(context, packageName);
                }
                DBDownloadHelper.deleteInfo(context, packageName);
                for (InstallManager.InstallObserver observer : InstallManager.get().getInstallObservers()) {
                    observer.onUnInstall(packageName);
                }
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // 内置推荐的包被安装时，更新数据库中的启动数据
            if (HomePresenterImpl.sPreRecommendPackage.contains(packageName)) {
                // Relies on sPreRecommendData being indexed in parallel with sPreRecommendPackage.
                int index = HomePresenterImpl.sPreRecommendPackage.indexOf(packageName);
                HomePresenterImpl.PreBuiltData data = HomePresenterImpl.sPreRecommendData.get(index);
                HomeRecentHelper.updateLaunchGameData(context, packageName, data.name, data.coverUrl);
                // 通知前台更新
                RxBus.INSTANCE.postEvent(new HomeFocusPostion(0, true));
            }
            //删除下载的安装包
            FileUtils.deleteInstallPkg(packageName);

            // An upgrade's ADDED broadcast has replacing set, so observers hear only of fresh
            // installs here.
            if (!replacing) {
                for (InstallManager.InstallObserver observer : InstallManager.get().getInstallObservers()) {
                    observer.onInstalledSuccess(packageName);
                }
            }
        }
    }

}
