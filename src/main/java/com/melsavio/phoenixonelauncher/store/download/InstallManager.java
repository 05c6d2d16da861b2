/*
 * Tracks silent APK installs started through the PhoenixAPI SDK and tells registered observers
 * when one fails. installAppBySilent records the package name as installing and hands the file to
 * the SDK with this object as the callback. onPackageInstalled later removes that name on the main
 * thread. On failure it notifies every observer and then passes the downloaded APK to
 * AppInfoUtil.installApk. get() makes one shared instance; clear() empties both collections and
 * drops it so the next get() builds a new one.
 */
package com.melsavio.phoenixonelauncher.store.download;

import android.app.Activity;

import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.phoenixonelauncher.utils.AppInfoUtil;
import com.melsavio.phoenixonelauncher.utils.MelsaVioUtils;
import com.melsavio.phoenixonelauncher.utils.FileUtils;
import com.garrario.sdk.PhoenixAPI;
import com.garrario.sdk.PhoenixInstallAppCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstallManager implements PhoenixInstallAppCallback {

    /**
     * Created lazily by get() and reset to null by clear().
     */
    private static InstallManager mInstance;

    private Set<InstallObserver> mInstallObservers = new HashSet<>();

    /**
     * Holds one entry per installAppBySilent call, so a package started twice stays listed after
     * its first callback removes one copy.
     */
    public List<String> mInstallingContainers = new ArrayList<>();

    private InstallManager() {
    }

    /**
     * Checks twice so only the first caller that finds the field null, while holding the class
     * lock, creates the instance.
     */
    public static InstallManager get() {
        if (mInstance == null) {
            synchronized (InstallManager.class) {
                if (mInstance == null) {
                    mInstance = new InstallManager();
                }
            }
        }
        return mInstance;
    }

    public void installAppBySilent(Activity activity, String packageName, String path) {
        // Recorded before the SDK call, so isInstalling returns true at once, even before any
        // callback arrives.
        mInstallingContainers.add(packageName);
        if (MelsaVioUtils.isOneTv()) {
            PhoenixAPI.getInstance().installApp(activity, new File(path), this);
        } else {
            PhoenixAPI.getInstance().installApp(activity, new File(path), this);
        }
    }

    public void addObserver(InstallObserver observer) {
        mInstallObservers.add(observer);
    }

    public void deleteObserver(InstallObserver observer) {
        mInstallObservers.remove(observer);
    }

    @Override
    public void onPackageInstalled(final String packageName, final int returnCode) {
        // The just/observeOn chain moves the work onto the Android main thread, so the list update
        // and the observer calls always run there, whatever thread the SDK calls back on.
        Observable.just(packageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mInstallingContainers.remove(packageName);
                        // 1 means the silent install succeeded; otherwise fall back to the system installer
                        if (returnCode != 1) {
                            for (InstallObserver observer : mInstallObservers) {
                                observer.onInstalledFailed(packageName);
                            }
                            AppInfoUtil.installApk(LauncherApplication.getInstance(), FileUtils.getDownloadPath(packageName));
                        }
                    }
                });

    }

    @Override
    public void onPackageInstallProgress(String packageName, int progress) {

    }

    public Set<InstallObserver> getInstallObservers() {
        return mInstallObservers;
    }

    /**
     * Looks up the list by exact package name. It is true from installAppBySilent until
     * onPackageInstalled removes that entry.
     */
    public boolean isInstalling(String packagename) {
        return mInstallingContainers.contains(packagename);
    }


    public interface InstallObserver {

        public void onInstalledSuccess(String packageName);

        public void onInstalledFailed(String packageName);

        public void onUnInstall(String packageName);
    }

    /**
     * Objects that still hold the old instance keep working, but on emptied collections. Later
     * get() calls return a fresh instance.
     */
    public void clear() {
        mInstallingContainers.clear();
        mInstallObservers.clear();
        mInstance = null;
    }

}
