/*
 * Runs each crash upload through CrashUploadHelper and marks its own lifetime in
 * CrashUploadHelper.sIsAlive. checkExit, called by this service and by both crash screens as they
 * close, ends the process 2 seconds later only if no prompt, no detail screen and no service
 * remains.
 */
package com.melsavio.crashhandler.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.melsavio.crashhandler.silence.CrashUploadHelper;

public class CrashUploadService extends Service {

    private static final String TAG = "CrashUploadService";
    /**
     * Any message the helper sends to this handler stops the whole service.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            stopSelf();
        }
    };

    /**
     * 启动服务
     */
    public static void checkUploadCrashLogs(Context context, String filePath) {
        Intent intent = new Intent(context, CrashUploadService.class);
        intent.putExtra("extra_crash_log_file_path", filePath);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashUploadHelper.sIsAlive = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String filePath = null;
        // A sticky restart can deliver a null intent, leaving the path null;
        // JavaExceptionDetector.checkUpload also starts the service without a path.
        if (intent != null) {
            filePath = intent.getStringExtra("extra_crash_log_file_path");
        }
        new CrashUploadHelper(this, mHandler, filePath, true).handleCrashUpload();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        CrashUploadHelper.sIsAlive = false;
        checkExit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    static void checkExit() {
        // The check runs 2000 ms later on the calling thread's looper, so a screen started just
        // before it, like the detail screen opened from the prompt, can count itself first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //检测是否所有CrashUploadService服务已经退出，所有dlg 已经 finish
                if (CrashDetectedActivity.sInstanceCount <= 0 && !CrashUploadHelper.sIsAlive && CrashDetailActivity.sInstanceCount <= 0) {
                    System.exit(1);
                }
            }
        }, 2000);
    }
}
