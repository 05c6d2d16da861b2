/*
 * A process-wide detector that, once installed, logs each uncaught Java exception and saves it as
 * a crash record. Uploads start separately, by posting a task to the shared background thread.
 */
package com.melsavio.crashhandler.silence;

import android.content.Context;
import android.util.Log;

import com.melsavio.updateconfig.BackgroundThread;
import com.melsavio.updateconfig.SDKConfig;

public class JavaExceptionSilenceDetector extends BaseExceptionDetector {
    private static JavaExceptionSilenceDetector sInstance = null;
    private static Object sLock = new Object();

    /**
     * Created lazily with double-checked locking on sLock, and takes its context from SDKConfig.
     */
    public static JavaExceptionSilenceDetector getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new JavaExceptionSilenceDetector(SDKConfig.getsInstance().getContext());
                }
            }
        }

        return sInstance;
    }

    private JavaExceptionSilenceDetector(Context context) {
        super(context);
    }

    @Override
    public void checkUpload() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The throwable is only logged and saved here; it is not handed on to any other handler.
        Log.e("MelsaVioCrashHandler", "", ex);
        Utils.writeErrorToFile(mAppContext, ex);
    }

    public static void checkUploadCrashLogs(Context context, String dirPath) {
        BackgroundThread.getHandler().post(new HandleCrashInfoUploadTask(context, dirPath));
    }
}
