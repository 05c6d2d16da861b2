/*
 * Collects the crash records for one upload and turns them into a JSON request body.
 */
package com.melsavio.crashhandler.silence;

import android.content.Context;
import android.util.Log;

import com.melsavio.updateconfig.CZUpdateQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadInfo {
    private static final String TAG = "UploadInfo";

    private ArrayList<CrashInfo> mCrashInfoList = new ArrayList<CrashInfo>();

    public void addCrashInfo(CrashInfo ci) {
        mCrashInfoList.add(ci);
    }

    /**
     * Builds the body through a CZUpdateQuery whose injectExtraData hook adds the records as an
     * error_infos array; if adding them fails, the error is only logged.
     */
    public String toJsonString(Context context) {
        CZUpdateQuery query = new CZUpdateQuery() {
            @Override
            protected void injectExtraData(JSONObject jsonObj) {
                try {
                    jsonObj.put("error_infos", getErroInfo());
                } catch (Exception e) {
                    Log.e(TAG, "Error conposing upload data!", e);
                }
            }
        };
        return query.toJsonString(context);
    }

    public boolean isEmpty() {
        return mCrashInfoList.size() <= 0;
    }

    /**
     * Keeps the records in the order they were added.
     */
    private Object getErroInfo() {
        JSONArray ja = new JSONArray();
        for (CrashInfo ci : mCrashInfoList) {
            ja.put(ci.getJsonObj());
        }
        return ja;
    }
}
