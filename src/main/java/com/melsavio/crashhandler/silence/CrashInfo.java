/*
 * Wraps one crash record as a JSON object, built either from a throwable or from a saved file, so
 * it can be written to disk and later batched for upload.
 */
package com.melsavio.crashhandler.silence;

import android.content.Context;
import android.util.Log;

import com.melsavio.updateconfig.CZUpdateUtils;
import com.melsavio.utils.app.ProcessUtils;
import com.melsavio.utils.app.Version;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashInfo {
    private static final String TAG = "CrashInfo";
    private final JSONObject mJsonObj;
    private CrashInfo(JSONObject json) {
        mJsonObj = json;
    }

    /**
     * Records the app version, the time in milliseconds, the exception class, the message, the
     * stack trace, the type and the process name. Returns null if building the JSON fails or runs
     * out of memory, so callers must check for null.
     */
    public static CrashInfo fromError(Context context, Throwable error, String type) {
        CrashInfo ci = null;
        JSONObject json = new JSONObject();
        try {
            if ("android".equals(context.getPackageName())) {
                json.put("app_version", CZUpdateUtils.getSystemVersion());
            } else {
                json.put("app_version", Version.getAppVersionName(context));
            }
            json.put("time", System.currentTimeMillis());

            json.put("class_name", error.getClass().getName());
            json.put("message", error.getMessage());
            json.put("stack", getRightStringToStore(Log.getStackTraceString(error)));
            json.put("type", type);
            json.put("process_name", ProcessUtils.getCurrentProcessName());
            ci = new CrashInfo(json);
        } catch (JSONException | OutOfMemoryError e) {
            ci = null;
        }
        return ci;
    }

    private static String getRightStringToStore(String temp) {
        // Example: a 15000-character trace keeps its first 10240 characters, and shorter traces
        // pass through unchanged.
        return temp.length() > 10240 ? temp.substring(0, 10240) :temp;
    }

    /**
     * Returns null for a missing, empty or unreadable file, or for content that is not valid JSON;
     * the bytes are decoded with the platform default charset.
     */
    public static CrashInfo fromFile(File file) {
        CrashInfo ci = null;
        byte[] data = com.melsavio.utils.basic.FileUtils.readFileContentAsByteArray(file);
        if (data != null && data.length > 0) {
            try {
                String strData = new String(data);
                JSONObject json = new JSONObject(strData);
                ci = new CrashInfo(json);
            } catch (JSONException | OutOfMemoryError e) {
            }
        }
        return ci;
    }

    public JSONObject getJsonObj() {
        return mJsonObj;
    }

    @Override
    public String toString() {
        return mJsonObj != null ? mJsonObj.toString() : super.toString();
    }
}
