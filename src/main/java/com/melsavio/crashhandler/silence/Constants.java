/*
 * Holds shared names for crash and dump logs, upload paths, intent extras and crash types, and
 * finds the folders for crash and dump logs on disk, creating them on first use.
 */
package com.melsavio.crashhandler.silence;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Constants {
    public static final boolean DEBUG = false;
    /**
     * Process-wide flag read and written through isDeleteCrash and setDeleteCrash; it starts as
     * true.
     */
    private static boolean sDeleteCrash = true;
    public static final String KEY_X_APIKEY = "X-ApiKey";

    public static final String CRASH_TEXT_UPLOAD_SERVER_API = "/v1/app/errors";
    public static final String CRASH_UPLOAD_BINARY_SERVER_API = "/v1/app/binary-errors";

    public static final String CRASH_TEXT_FILE_NAME_PREFIX = "crash_text_";
    public static final String CRASH_BINARY_FILE_NAME_PREFIX = "crash_binary_";
    public static final String CRASH_DIR_NAME = "crashlogs";
    public static final String DUMP_LOG_DIR_NAME = "dumpLogs";
    public static final String DUMP_LOG_FILE_NAME_PREFIX = "dumpLogs_text_";

    public static final String INTENT_EXTRA_CRASH_LOG_FILE_PATH = "extra_crash_log_file_path";
    public static final String INTENT_EXTRA_CRASH_LOG_DETAIL_MSG = "extra_crash_detail_log_message";
    public static final String INTENT_EXTRA_CRASH_LOG_IS_MAIN_PROGRESS = "extra_crash_log_is_main_progress";
    public static final String INTENT_EXTRA_DUMP_LOG_TIME_MILLES = "extra_dump_log_time_milles";
    public static final String INTENT_EXTRA_DUMP_LOG_PROCESS_NAME = "extra_dump_log_precess_name";

    /**
     * Values stored in each crash record's type field, separating fatal crashes from warnings.
     */
    public static final String CRASH_TYPE_CRASH_ERROR = "error";
    public static final String CRASH_TYPE_NON_CRASH_WARNING = "warning";

    public static boolean isDeleteCrash() {
        return sDeleteCrash;
    }

    public static void setDeleteCrash(boolean delete) {
        sDeleteCrash = delete;
    }

    /**
     * Returns the absolute path of the crashlogs folder, creating it if needed, or null when there
     * is no base folder or the folder cannot be made. When the package name is android, a fixed
     * base under /data/data is used; otherwise the base is the app's external files folder, which
     * can be null when external storage is unavailable.
     */
    public static String getCrashLogDirPath(Context context) {
        String crashFileDirPath = null;
        File extDir = null;
        if (context.getPackageName().equals("android")) {
            extDir = new File("/data/data/system_crash/");
        } else {
            extDir = context.getExternalFilesDir(null);
        }
        if (extDir != null) {
            File crashLogFileDir = new File(extDir.getAbsolutePath() + File.separator + CRASH_DIR_NAME);
            if (!crashLogFileDir.exists()) {
                crashLogFileDir.mkdirs();
            }
            if (crashLogFileDir.exists() && crashLogFileDir.isDirectory()) {
                crashFileDirPath = crashLogFileDir.getAbsolutePath();
            }
        }

        return crashFileDirPath;
    }


    /**
     * Works like getCrashLogDirPath but for the dumpLogs folder, and its base is always the
     * external files folder.
     */
    public static String getDumpLogDirPath(Context context) {
        String crashFileDirPath = null;

        File extDir = context.getExternalFilesDir(null);
        if (extDir != null) {
            File crashLogFileDir = new File(extDir.getAbsolutePath() + File.separator + DUMP_LOG_DIR_NAME);
            if (!crashLogFileDir.exists()) {
                crashLogFileDir.mkdirs();
            }
            if (crashLogFileDir.exists() && crashLogFileDir.isDirectory()) {
                crashFileDirPath = crashLogFileDir.getAbsolutePath();
            }
        }

        return crashFileDirPath;
    }

    /**
     * True only when a hidden marker file exists at the root of external storage.
     */
    public static boolean checkIsInnerTestEnvir() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".MelsaVioInnerTestEnvir");
        return file.exists();
    }
}
