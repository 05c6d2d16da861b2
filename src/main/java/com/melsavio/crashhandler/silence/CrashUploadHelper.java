/*
 * Uploads saved crash records from queued crash folders and deletes what the server accepts.
 * handleCrashUpload queues a folder, and startToUpload, run on a new thread or on the caller's,
 * empties the queue and sends text records as one gzipped batch and then each binary file on its
 * own. mPendingDirs is both the queue and the lock, and mIsUploading stops a second upload from
 * starting while one runs; folders queued meanwhile get their own round once the current upload
 * ends.
 */
package com.melsavio.crashhandler.silence;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.melsavio.updateconfig.CZUpdateHelper;
import com.melsavio.updateconfig.CZUpdateUtils;
import com.melsavio.updateconfig.ReturnParams;
import com.melsavio.updateconfig.UploadParams;
import com.melsavio.utils.basic.FileUtils;
import com.melsavio.utils.compress.GZip;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashUploadHelper {
    public static final String TAG = CrashUploadHelper.class.getName();

    private Context                     mContext;
    private Handler                     mHandler;
    private String                      mCrashFilePath;
    private boolean                     mIsUploadNewThread;
    public static boolean               sIsAlive = false;
    /**
     * Removed whenever a folder is queued, and sent to mHandler when an upload ends with nothing
     * left in the queue.
     */
    public final int                    MSG_CHECK_PENDING_DIRS = 1;
    private ArrayList<String>           mPendingDirs = new ArrayList<String>();
    /**
     * Guarded by mPendingDirs; true from the moment an upload is scheduled until startToUpload
     * finishes.
     */
    private boolean                     mIsUploading = false;

    public CrashUploadHelper(Context context, Handler handler,
                             String filePath, boolean isUploadNewThread) {
        mContext = context;
        mHandler = handler;
        mCrashFilePath = filePath;
        mIsUploadNewThread = isUploadNewThread;
    }

    /**
     * Picks the folder to scan. A path that names the crashlogs folder is used as it is, any other
     * path is taken as a file and its parent folder is used, and no path means the default crash
     * folder. Example: .../crashlogs/crash_text_a.log gives .../crashlogs. A folder already in the
     * queue is not added again.
     */
    public void handleCrashUpload() {
        String dirPath = null;
        if (!TextUtils.isEmpty(mCrashFilePath)) {
            File file = new File(mCrashFilePath);
            if (file.getName().equals(Constants.CRASH_DIR_NAME)) {
                dirPath = file.getAbsolutePath();
            } else {
                dirPath = file.getParentFile().getAbsolutePath();
            }
        } else {
            dirPath = Constants.getCrashLogDirPath(mContext);
        }

        if (!TextUtils.isEmpty(dirPath)) {
            synchronized (mPendingDirs) {
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_CHECK_PENDING_DIRS);
                }

                if (!mPendingDirs.contains(dirPath)) {
                    mPendingDirs.add(dirPath);
                }

                // With mIsUploadNewThread false, the whole upload runs here while this thread
                // still holds the mPendingDirs lock, which Java allows because monitors are
                // reentrant.
                if (!mIsUploading) {
                    uploadCrashLogs();
                }
            }
        }
    }

    private void uploadCrashLogs() {
        synchronized (mPendingDirs) {
            // The flag is set inside the lock, so later handleCrashUpload calls only queue their
            // folder until startToUpload clears it.
            mIsUploading = true;
            if (mPendingDirs.isEmpty()) {
                mIsUploading = false;
                return;
            }
        }

        if (mIsUploadNewThread) {
            new Thread() {
                @Override
                public void run() {
                    startToUpload();
                }
            }.start();
        } else {
            startToUpload();
        }
    }

    private void startToUpload() {
        String[] dirPaths = null;
        synchronized (mPendingDirs) {
            // Takes a snapshot of the queue and clears it under the lock, so folders added during
            // the upload wait for the next round.
            dirPaths = new String[mPendingDirs.size()];
            mPendingDirs.toArray(dirPaths);
            mPendingDirs.clear();
        }

        uploadCrashTextLogsInDirs(dirPaths);
        uploadCrashBinaryFilesInDIrs(dirPaths);

        // If more folders arrived during the upload, another round starts, on a new thread in
        // threaded mode or recursively on this one otherwise.
        synchronized (mPendingDirs) {
            mIsUploading = false;
            if (!mPendingDirs.isEmpty()) {
                uploadCrashLogs();
            } else if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_CHECK_PENDING_DIRS);
            }
        }
    }

    /**
     * Gathers crash_text_ files from each folder and stops scanning a folder once the running
     * count reaches 100. Each file is then parsed into the batch, and a file that does not parse
     * is deleted at once. Any exception in the upload step is swallowed, and the files stay for a
     * later try.
     */
    private void uploadCrashTextLogsInDirs(String[] dirPaths) {
        ArrayList<File> fullFileList = new ArrayList<File>();
        int count = 0;
        final int MAX_LOGS = 100;
        for (String dirPath : dirPaths) {
            File dir = new File(dirPath);
            if (dir != null && dir.exists() && dir.isDirectory()) {
                File[] dirFileList = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.startsWith(Constants.CRASH_TEXT_FILE_NAME_PREFIX);
                    }
                });
                if (dirFileList != null && dirFileList.length > 0) {
                    for (File file: dirFileList) {
                        fullFileList.add(file);
                        if (++count >= MAX_LOGS) {
                            break;
                        }
                    }
                }
            }
        }

        try {
            UploadInfo ui = new UploadInfo();
            for (File file : fullFileList) {
                if (file.isFile()) {
                    CrashInfo ci = CrashInfo.fromFile(file);
                    if (ci != null) {
                        ui.addCrashInfo(ci);
                    } else {
                        FileUtils.deleteFile(file);
                    }
                }
            }
            if (!ui.isEmpty()) {
                UploadParams uploadParams = new UploadParams();
                uploadParams.mAPI = Constants.CRASH_TEXT_UPLOAD_SERVER_API;
                uploadParams.mSendData = GZip.compress(ui.toJsonString(mContext).getBytes());

                ReturnParams resData = CZUpdateHelper.update(uploadParams);

                // A success reply and a validation_failed rejection both delete every gathered
                // file, skipping files already removed; a null result keeps them for a later
                // round.
                String result = handleCrashTextUploadResult(resData);
                if (result != null) {
                    if (result.equals("success")) {
                        deleteCrashFile(fullFileList);
                    } else if (result.equals("delete")) {
                        deleteCrashFile(fullFileList);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void deleteCrashFile(ArrayList<File> fullFileList) {
        for (File file : fullFileList) {
            if (file.exists()) {
                FileUtils.deleteFile(file);
            }
        }
    }

    /**
     * Maps the reply to an action. Code 200 with success true in the body gives success, and code
     * 400 whose error_code is validation_failed gives delete. A null reply, a body that cannot be
     * parsed or any other code gives null; for example, 200 with success false gives null.
     */
    private String handleCrashTextUploadResult(ReturnParams returnParams) {
        if (returnParams != null) {
            String strRet = new String(returnParams.mRetData);
            int retCode = returnParams.mRetCode;
            switch (retCode) {
                case 200:
                    try {
                        JSONObject jo = new JSONObject(strRet);
                        if (jo.optBoolean("success")) {
                            return "success";
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 400:
                    try {
                        JSONObject jo = new JSONObject(strRet);
                        if (jo.has("error_code") && jo.getString("error_code").equals("validation_failed")) {
                            return "delete";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * Sends each crash_binary_ file as its own gzipped request and deletes it only when
     * CZUpdateUtils.handleUploadResult accepts the reply. A failure for one file is swallowed, and
     * the loop moves on to the next.
     */
    private void uploadCrashBinaryFilesInDIrs(String[] dirPaths) {
        for (String dirPath : dirPaths) {
            File dir = new File(dirPath);

            if (dir != null && dir.exists() && dir.isDirectory()) {
                File[] dirFileList = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.startsWith(Constants.CRASH_BINARY_FILE_NAME_PREFIX);
                    }
                });
                if (dirFileList != null && dirFileList.length > 0) {
                    for (File file: dirFileList) {
                        try {
                            UploadParams uploadParams = new UploadParams();
                            uploadParams.mAPI = Constants.CRASH_UPLOAD_BINARY_SERVER_API;
                            uploadParams.mSendData = GZip.compress(file);

                            ReturnParams resData = CZUpdateHelper.update(uploadParams);

                            if (CZUpdateUtils.handleUploadResult(resData)) {
                                FileUtils.deleteFile(file);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }
}
