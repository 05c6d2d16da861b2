/*
 * Crash prompt shown after an uncaught exception. It names the app and offers close and restart in
 * the main process, or one confirm button elsewhere. When it finishes, it either hands the crash
 * log file to CrashUploadService or deletes it, depending on the checkbox. In the inner test
 * environment it opens CrashDetailActivity with the same extras and finishes at once.
 * sInstanceCount, raised in onCreate and lowered in finish, is one of the counters
 * CrashUploadService.checkExit reads before ending the process.
 */
package com.melsavio.crashhandler.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.crashhandler.R;
import com.melsavio.crashhandler.silence.Constants;
import com.melsavio.utils.basic.FileUtils;

public class CrashDetectedActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CrashDetectedActivity";
    /**
     * 本进程是否为main进程
     */
    private boolean mIsMainProgress = true;
    /**
     * Lowered in finish, not onDestroy, so a prompt destroyed only to be recreated stays counted
     * once.
     */
    static int sInstanceCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A prompt recreated by a configuration change is still the same prompt: counted once.
        if (savedInstanceState == null) {
            sInstanceCount++;
        }
        // Defaults to true when the extra is missing, giving the full close-and-restart layout.
        mIsMainProgress = getIntent().getBooleanExtra("extra_crash_log_is_main_progress", true);
        setContentView(R.layout.crash_detected_activity);
        initUiConponents();
    }

    private void initUiConponents() {
        // Null when the package has no launcher activity; the icon and name then stay at their
        // defaults.
        ResolveInfo ri = resolveMainIntentActivitie();
        if (ri != null) {
            // 设置应用图标
            ImageView appIcon = findViewById(R.id.crash_dlg_app_icon);
            if (getResources().getBoolean(R.bool.crash_dlg_show_app_icon)) {
                appIcon.setImageResource(ri.activityInfo.getIconResource());
            } else {
                // With the icon disabled by the boolean resource, no image is set and only its
                // right margin is zeroed.
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) appIcon.getLayoutParams();
                rl.rightMargin = 0;
            }
        }

        // finish here already runs the upload check, which in this environment always uploads; the
        // button setup below still runs on the finishing instance.
        if (Constants.checkIsInnerTestEnvir()) {
            // 测试模式直接跳转到Crash日志详情
            CrashDetailActivity.gotoMe(this, getIntent().getStringExtra("extra_crash_detail_log_message"),
                    getIntent().getLongExtra("extra_dump_log_time_milles", 0),
                    getIntent().getStringExtra("extra_dump_log_precess_name"));
            finish();

        } else {
            // An empty or unresolved label falls back to crash_dlg_default_app_name for both the
            // message and the title.
            CharSequence appName = "";
            if (ri != null && ri.activityInfo != null) {
                appName = ri.activityInfo.loadLabel(getPackageManager());
            }
            String msgMain = null;
            if (!TextUtils.isEmpty(appName)) {
                msgMain = getString(R.string.crash_dlg_msg_main, appName);
            } else {
                msgMain = getString(R.string.crash_dlg_msg_main, getString(R.string.crash_dlg_default_app_name));
            }
            ((TextView) findViewById(R.id.crash_dlg_msg_main)).setText(msgMain);

            TextView tvTitle = findViewById(R.id.crash_dlg_title);
            if (!TextUtils.isEmpty(appName)) {
                tvTitle.setText(appName);
            } else {
                tvTitle.setText(R.string.crash_dlg_default_app_name);
            }
        }
        Button btnClose = findViewById(R.id.crash_dlg_btn_close);
        Button btnRestart = findViewById(R.id.crash_dlg_btn_restart);
        // Outside the main process the restart button, relabelled, only confirms; onClick then
        // skips the relaunch and just finishes.
        if (mIsMainProgress) {
            btnClose.setOnClickListener(this);
        } else {
            btnClose.setVisibility(View.GONE);
            btnRestart.setText(R.string.crash_dlg_confirm);
        }
        btnRestart.setOnClickListener(this);
        btnRestart.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Restart starts the package's launcher activity in a new task; when none resolves, the
        // prompt still just finishes.
        if (id == R.id.crash_dlg_btn_restart && mIsMainProgress) {
            //如果有Main Activity则直接启动
            ResolveInfo ri = resolveMainIntentActivitie();
            if (ri != null) {
                Intent intent = new Intent();
                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    public void finish() {
        // Every exit path passes through here: the upload decision comes first, then the count is
        // lowered before checkExit so its delayed check sees this prompt gone.
        checkUploadCrashLogs();
        sInstanceCount--;
        CrashUploadService.checkExit();
        super.finish();
    }

    /**
     * 获取App的MainActivity类
     */
    private ResolveInfo resolveMainIntentActivitie() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(getPackageName());
        return getPackageManager().resolveActivity(intent, 0);
    }

    /**
     * 检查是否允许用户上传 Logcat
     */
    private boolean checkUploadCrashLogs() {
        CheckBox checkBox = findViewById(R.id.crash_dlg_cb);
        //如果是开发工程师或者用户选择上传了则进行上传
        boolean upload = Constants.checkIsInnerTestEnvir() || checkBox.isChecked();
        String filePath = getIntent().getStringExtra("extra_crash_log_file_path");
        if (upload) {
            Intent intent = new Intent(this, CrashUploadService.class);
            intent.putExtra("extra_crash_log_file_path", filePath);
            startService(intent);
        } else {
            //如果不允许上传则删除记录的文件
            if (!TextUtils.isEmpty(filePath)) {
                // A declined log file is deleted right away; an empty or missing path leaves
                // nothing to delete.
                FileUtils.deleteFile(filePath);
            }
        }
        return upload;
    }
}
