/*
 * Sets up process-wide state when the app starts, in a fixed order: it stores itself for
 * getInstance(), then initialises the SDK config, the Once and FileDownloader libraries, preset
 * game recommendations, the Java exception detector and the HTTP transfer service.
 */
package com.melsavio.phoenixonelauncher;

import android.app.Application;

import com.melsavio.crashhandler.ui.JavaExceptionDetector;
import com.melsavio.phoenixonelauncher.home.HomePresenterImpl;
import com.melsavio.phoenixonelauncher.net.CZSDKConfig;
import com.melsavio.phoenixonelauncher.utils.MelsaVioUtils;
import com.liulishuo.filedownloader.FileDownloader;

import jonathanfinerty.once.Once;

public class LauncherApplication extends Application {
    private static LauncherApplication sApp;

    public static LauncherApplication getInstance() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls so any of them that calls getInstance() gets this object;
        // before onCreate runs, getInstance() returns null.
        sApp = this;
        CZSDKConfig.initConfig(this);
        Once.initialise(this);
        FileDownloader.setup(this);
        HomePresenterImpl.initPreRecomendGame(getApplicationContext());
        JavaExceptionDetector.getInstance().init();
        MelsaVioUtils.startHttpTransferService(getApplicationContext());
    }
}
