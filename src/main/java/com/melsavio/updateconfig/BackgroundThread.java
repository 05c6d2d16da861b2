/*
 * Lazily creates a single HandlerThread at background priority and hands out one Handler bound to
 * its looper. Nothing here quits the thread, so posted tasks run in order for the life of the
 * process.
 */
package com.melsavio.updateconfig;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * One shared background thread of the SDK; tasks posted to its handler run one after another.
 */
public class BackgroundThread {

    private static HandlerThread sThread;
    private static Handler sHandler;

    /**
     * Starts the thread on the first call.
     */
    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sThread = new HandlerThread("CZBackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
            sThread.start();
            sHandler = new Handler(sThread.getLooper());
        }
        return sHandler;
    }
}
