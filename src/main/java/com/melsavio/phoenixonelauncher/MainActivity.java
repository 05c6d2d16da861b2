/*
 * Hosts the launcher's single content container and chooses its screen on first creation. When
 * isOneTv() is false, a StoreFragment fills the container and the root view gets top padding. When
 * it is true, a MainFragment is added under a tag so it can be found again after recreation,
 * installed apps are loaded, screen saver data is fetched and permissions are requested. In both
 * modes a local receiver silently installs each package whose download completes, and onDestroy
 * releases the receiver, AppDataManager, TasksManager and InstallManager state.
 */
package com.melsavio.phoenixonelauncher;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Window;
import android.widget.FrameLayout;

import com.melsavio.phoenixonelauncher.app.AppDataManager;
import com.melsavio.phoenixonelauncher.screensaver.ScreenSaverHelper;
import com.melsavio.phoenixonelauncher.store.StoreFragment;
import com.melsavio.phoenixonelauncher.store.bean.DownloadInfo;
import com.melsavio.phoenixonelauncher.store.download.InstallManager;
import com.melsavio.phoenixonelauncher.store.download.TasksManager;
import com.melsavio.phoenixonelauncher.utils.MelsaVioUtils;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;
import com.melsavio.phoenixonelauncher.utils.FileUtils;
import com.melsavio.phoenixonelauncher.utils.PermissionHelper;
import com.melsavio.statisticsconfig.StatisticsManager;
import com.melsavio.utils.ui.ToastUtils;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity {
    private static final String TAG_MAIN_FRAGMENT = "TAG_MAIN_FRAGMENT";
    private MainFragment mFragment;

    private LocalReceiver mDownloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, or Android throws when
        // the feature is requested late.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        Transition trans = TransitionInflater.from(this).inflateTransition(R.transition.fade);
        getWindow().setExitTransition(trans);
        getWindow().setEnterTransition(trans);
        getWindow().setReenterTransition(trans);
        setContentView(R.layout.activity_main);
        // TasksManager holds the activity only weakly, so it cannot keep it alive; the link is
        // dropped again in onDestroy.
        TasksManager.getImpl().onCreate(new WeakReference<>(this));
        // Fragments are added only on a fresh start; after recreation the framework restores them
        // itself, and adding again would stack a duplicate in the container.
        if (savedInstanceState == null) {
            Fragment storeFragment = null;
            if (!MelsaVioUtils.isOneTv()) {
                storeFragment = StoreFragment.newInstance("");
                getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, storeFragment).commit();
            } else {
                this.mFragment = new MainFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, this.mFragment, TAG_MAIN_FRAGMENT).commit();
            }

        } else {
            // Only the isOneTv() branch tags a MainFragment, so in the other mode this lookup
            // leaves mFragment null.
            this.mFragment = (MainFragment) getFragmentManager().findFragmentByTag(TAG_MAIN_FRAGMENT);
        }

        //当前是 onetv的时候。 需要加载所有的app，并且监听是否有新安装和卸载的应用。
        if (MelsaVioUtils.isOneTv()) {
            AppDataManager.getInstance().init(this);
            ScreenSaverHelper.getScreenData(this,true);
            //权限申请
            PermissionHelper.verifyPermissions(this);
        } else {

            FrameLayout rootView = findViewById(R.id.launcher_root_view);
            // 24 dp of top padding, converted to pixels for the current screen density.
            rootView.setPadding(0, DensityUtil.dip2px(24), 0, 0);
        }

        mDownloadReceiver = new LocalReceiver();
        // Registered with LocalBroadcastManager, so only in-process broadcasts with the
        // "download_update" action reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadReceiver, new IntentFilter("download_update"));
        StatisticsManager.getInstance(this).checkForUpload();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any single denied result closes the activity, e.g. grantResults {GRANTED, DENIED} ends
        // the launcher on the second entry.
        if (requestCode == PermissionHelper.CODE_FOR_MULTIPLE_PERMISSION) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {

                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDownloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadReceiver);
        }
        AppDataManager.getInstance().destroy(this);
        TasksManager.getImpl().onDestroy();
        InstallManager.get().clear();
    }

    /**
     * Relies on mFragment, which is set only when a MainFragment was created or restored by tag.
     */
    public void switchFragmentByPos(int pos) {
        mFragment.switchFragmentByExtra(pos);
    }

    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an "extra_download" payload, or in any state other than
            // completed, are ignored.
            DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download");
            if (downloadInfo != null && downloadInfo.getState() == FileDownloadStatus.completed) {
                String installing = getApplicationContext().getString(R.string.download_installing);
                // The app name fills the placeholder in the download_installing text before it is
                // shown as a toast.
                installing = String.format(installing, downloadInfo.getAppName());
                ToastUtils.showToast(getApplicationContext(), installing);
                // The APK path is derived from the package name alone, so it must match where the
                // download was saved.
                InstallManager.get().installAppBySilent(MainActivity.this, downloadInfo.getPkgName(), FileUtils.getDownloadPath(downloadInfo.getPkgName()));
            }
        }
    }
}
