/*
 * Shows the dump log whose file name carries the intent's timestamp, reading it on a background
 * thread once the file exists. If the file is absent, a Timer polls for it every second. The first
 * finished read posts to mHandler on the main thread, which cancels the timer, hides the loading
 * view and shows the text. mLogDisplayContent is written by the reader thread and read by the
 * handler after the message arrives.
 */
package com.melsavio.crashhandler.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.crashhandler.R;
import com.melsavio.crashhandler.silence.Constants;
import com.melsavio.crashhandler.silence.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DumpLogActivity extends Activity {

    private TextView mLogFilePath;
    private TextView mLogDisplayArea;
    private LinearLayout mLoadingView;
    private Timer mDetectFileTimer;
    private File mLogFile;
    private String mLogDisplayContent;

    public static void gotoMe(Context context, Long dumpLogTimeMilles) {
        Intent intent = new Intent(context, DumpLogActivity.class);
        intent.putExtra("extra_dump_log_time_milles", dumpLogTimeMilles);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dump_log);
        mLogFilePath = findViewById(R.id.log_file_path);
        mLogDisplayArea = findViewById(R.id.log_display_area);
        mLoadingView = findViewById(R.id.loading_view);
        long dumpLogTimeMilles = getIntent().getLongExtra("extra_dump_log_time_milles", 0);
        String dumpFileParent = Constants.getDumpLogDirPath(this);
        // A timestamp of 12345 gives <dump dir>/dumpLogs_text_12345, the same time
        // JavaExceptionDetector hands to the logcat capture.
        String logFilePath = dumpFileParent + File.separator + "dumpLogs_text_" + dumpLogTimeMilles;
        mLogFile = new File(logFilePath);
        mLogFilePath.setText("Log文件路径：" + logFilePath);
        if (mLogFile.exists()) {
            new ReadFileThread().start();
        } else {
            // 轮询检测Dump LOG文件是否存在
            mDetectFileTimer = new Timer();
            // The check runs right away and then every 1000 ms on the Timer's own thread until
            // mHandler or onDestroy cancels it.
            mDetectFileTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (mLogFile.exists()) {
                        new ReadFileThread().start();
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * 读取文件的线程类
     */
    class ReadFileThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The whole file is loaded into memory and decoded with the platform default charset.
            byte[] bytes = Utils.readBytesFromFile(mLogFile);
            mLogDisplayContent = new String(bytes);
            mHandler.obtainMessage().sendToTarget();
        }
    }

    /**
     * Created on the main thread while the activity is built, so handleMessage runs there and may
     * touch views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Nulling the timer after cancelling it leaves onDestroy nothing to cancel.
            if (mDetectFileTimer != null) {
                mDetectFileTimer.cancel();
                mDetectFileTimer = null;
            }
            mLoadingView.setVisibility(View.GONE);
            mLogDisplayArea.setText(mLogDisplayContent);
            mLogDisplayArea.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    };

    @Override
    protected void onDestroy() {
        // A screen left before the file appears stops polling for it.
        if (mDetectFileTimer != null) {
            mDetectFileTimer.cancel();
        }
        super.onDestroy();
    }
}
