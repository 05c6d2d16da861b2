/*
 * A Runnable that uploads crash records for one path on whatever thread runs it, with no handler
 * to notify and no extra thread started.
 */
package com.melsavio.crashhandler.silence;

import android.content.Context;

public class HandleCrashInfoUploadTask implements Runnable {
    public static final String TAG = HandleCrashInfoUploadTask.class.getName();

    private Context mContext;
    private String  mCrashFilePath;

    public HandleCrashInfoUploadTask(Context context, String crashFilePath) {
        mContext = context;
        mCrashFilePath = crashFilePath;
    }

    @Override
    public void run() {
        new CrashUploadHelper(mContext, null, mCrashFilePath, false).handleCrashUpload();
    }
}
