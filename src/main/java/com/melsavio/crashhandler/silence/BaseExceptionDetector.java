/*
 * Installs a subclass as the process's default uncaught-exception handler and records whether the
 * current process is the app's main process, so subclasses can act on it. The no-argument init
 * does nothing inside the crash handler's own process.
 */
package com.melsavio.crashhandler.silence;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.utils.app.ProcessUtils;

public abstract class BaseExceptionDetector implements Thread.UncaughtExceptionHandler {
    public static final String TAG = BaseExceptionDetector.class.getName();

    protected boolean mIsMainProgress = false;
    protected Context mAppContext = null;

    public BaseExceptionDetector(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public void init() {
        String progressName = ProcessUtils.getCurrentProcessName();
        // If we are in the crash process, we need not monitor the crash
        if (!"com.melsavio.crashhandler".equals(progressName)) {
            // An empty process name counts as the main process, as does a name equal to the
            // package name.
            init(TextUtils.isEmpty(progressName)
                    || progressName.equals(mAppContext.getPackageName()));
        }
    }

    public void init(boolean isMainProgress) {
        mIsMainProgress = isMainProgress;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public abstract void checkUpload();
}
