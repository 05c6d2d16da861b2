/*
 * Handles an uncaught exception by logging it, writing it to a file and starting
 * CrashDetectedActivity with the trace, file path, main-process flag and process name, then ending
 * the process. In the inner test environment it also puts the current time in the intent and
 * starts a logcat capture keyed by that time, which DumpLogActivity later uses to find the file.
 */
package com.melsavio.crashhandler.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melsavio.crashhandler.silence.BaseExceptionDetector;
import com.melsavio.crashhandler.silence.Constants;
import com.melsavio.crashhandler.silence.Utils;
import com.melsavio.updateconfig.SDKConfig;
import com.melsavio.utils.app.ProcessUtils;

public class JavaExceptionDetector extends BaseExceptionDetector {

    private static JavaExceptionDetector sInstance = null;
    private static Object sLock = new Object();

    /**
     * Double-checked creation under sLock, so only the first caller builds the instance.
     */
    public static JavaExceptionDetector getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new JavaExceptionDetector(SDKConfig.getsInstance().getContext());
                }
            }
        }
        return sInstance;
    }

    private JavaExceptionDetector(Context context) {
        super(context);
    }

    @Override
    public void checkUpload() {
        Intent intent = new Intent(mAppContext, CrashUploadService.class);
        mAppContext.startService(intent);
    }

    public interface onLogCatFinish {
        void onLogCatFinish();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("MelsaVioCrashHandler", "", ex);
        // 写入文本文件
        final String crashLogPath = Utils.writeErrorToFile(mAppContext, ex);
        // 启动崩溃提示界面
        Intent intent = new Intent(mAppContext, CrashDetectedActivity.class);
        // NEW_TASK lets the prompt start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_crash_detail_log_message", Log.getStackTraceString(ex));
        intent.putExtra("extra_crash_log_file_path", crashLogPath);
        intent.putExtra("extra_crash_log_is_main_progress", mIsMainProgress);
        intent.putExtra("extra_dump_log_precess_name", ProcessUtils.getCurrentProcessName());
        boolean isTestEnvir = Constants.checkIsInnerTestEnvir();
        if (isTestEnvir) {
            // The same timestamp names the dump file, so the detail screen can open it later.
            long currentTime = System.currentTimeMillis();
            intent.putExtra("extra_dump_log_time_milles", currentTime);
            mAppContext.startActivity(intent);
            // 对于测试环境，抓取Logcat以辅助开发人员解决BUG
            LogcatchManager.getInstance().catchLog2File(currentTime);
        } else {
            mAppContext.startActivity(intent);
        }
        // Ends the crashed process with status 1 right after handing off to the prompt.
        System.exit(1);
    }
}
