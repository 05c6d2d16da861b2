/*
 * Shows one crash report (SDK level, channel, version name and code, crashing process and stack
 * trace) from the extras set by gotoMe, and lets the user copy it or open the matching dump log.
 * The dump-log timestamp is only forwarded, to DumpLogActivity, when its button is pressed.
 * sInstanceCount rises in onCreate and falls in onDestroy, and onDestroy then calls
 * CrashUploadService.checkExit, so an open detail screen keeps the process alive.
 */
package com.melsavio.crashhandler.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.crashhandler.R;
import com.melsavio.updateconfig.CZUpdateUtils;
import com.melsavio.utils.app.Version;

public class CrashDetailActivity extends Activity implements View.OnClickListener {

    private TextView mSystemVersionTitle;
    private TextView mAppChannelTitle;
    private TextView mAppVersionTitle;
    private TextView mAppVersionCodeTitle;
    private TextView mCrashDetailTitle;
    private TextView mCrashDetailText;
    private TextView mAppCrashProcess;
    private Button mCopyAllMessage;
    private Button mViewDumpLogs;
    /**
     * Live-instance count read by CrashUploadService.checkExit; the process may only exit while it
     * is zero or less.
     */
    static int sInstanceCount = 0;

    /**
     * The extra keys written here are the ones onCreate and onClick read back, so renaming a key
     * means changing both sides.
     */
    public static void gotoMe(Context context, String crashLogMsg, Long dumpLogTimeMilles, String appCrashProcess) {
        Intent intent = new Intent(context, CrashDetailActivity.class);
        intent.putExtra("extra_crash_detail_log_message", crashLogMsg);
        intent.putExtra("extra_dump_log_time_milles", dumpLogTimeMilles);
        intent.putExtra("extra_dump_log_precess_name", appCrashProcess);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each onCreate adds one, matched by the onDestroy of that same instance.
        sInstanceCount++;
        // 设置UI
        setContentView(R.layout.activity_crash_detail);
        mSystemVersionTitle = findViewById(R.id.system_version_title);
        mAppChannelTitle = findViewById(R.id.app_channel_title);
        mAppVersionTitle = findViewById(R.id.app_version_title);
        mAppVersionCodeTitle = findViewById(R.id.app_version_code_title);
        mCrashDetailTitle = findViewById(R.id.crash_detail_title);
        mCrashDetailText = findViewById(R.id.crash_detail_text);
        mCopyAllMessage = findViewById(R.id.copy_all_message);
        mViewDumpLogs = findViewById(R.id.view_dump_logs);
        mAppCrashProcess = findViewById(R.id.app_crash_process);
        mSystemVersionTitle.setText(String.format("系统版本：%d", Build.VERSION.SDK_INT));
        mCrashDetailText.setText(getIntent().getStringExtra("extra_crash_detail_log_message"));
        mAppCrashProcess.setText(String.format("崩溃进程：%s", getIntent().getStringExtra("extra_dump_log_precess_name")));
        // Lets a long stack trace scroll inside the TextView.
        mCrashDetailText.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCopyAllMessage.setOnClickListener(this);
        mAppChannelTitle.setText(String.format("渠道信息：%s", CZUpdateUtils.getAppChannelInfo(this)));
        mAppVersionTitle.setText(String.format("应用版本号：%s", Version.getAppVersionName(this)));
        mAppVersionCodeTitle.setText(String.format("应用VersionCode：%d", Version.getAppVersionCode(this)));
        mViewDumpLogs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A missing timestamp extra falls back to 0, so DumpLogActivity would then look for a file
        // named dumpLogs_text_0.
        if (v.getId() == R.id.view_dump_logs) {
            // 查看DumpLogs
            DumpLogActivity.gotoMe(this, getIntent().getLongExtra("extra_dump_log_time_milles", 0));

        } else if (v.getId() == R.id.copy_all_message) {
            // 复制所有消息
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copies the text already on screen, one line each for SDK level, channel, version
            // name, version code and crash title, then the stack trace; trim drops leading and
            // trailing whitespace, such as the final newline when the trace is empty.
            StringBuilder sb = new StringBuilder();
            sb.append(mSystemVersionTitle.getText()).append("\n");
            sb.append(mAppChannelTitle.getText()).append("\n");
            sb.append(mAppVersionTitle.getText()).append("\n");
            sb.append(mAppVersionCodeTitle.getText()).append("\n");
            sb.append(mCrashDetailTitle.getText()).append("\n").append(mCrashDetailText.getText());
            clipboardManager.setText(sb.toString().trim());
            Toast.makeText(this, "已加入剪贴板", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sInstanceCount--;
        // Runs after the count is lowered, so the delayed check sees this screen as gone.
        CrashUploadService.checkExit();
    }
}
