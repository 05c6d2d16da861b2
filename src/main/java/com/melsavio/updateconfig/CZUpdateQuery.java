/*
 * Template for update-server requests. toJsonString fills the shared device and app identity
 * fields, then calls injectExtraData so a subclass adds its own, and returns the JSON text. A
 * JSONException while adding the shared fields is logged and skips the shared fields after it.
 */
package com.melsavio.updateconfig;

import android.content.Context;
import android.util.Log;

import com.melsavio.utils.app.Version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of a request to the update server: the identity of the device and the app, common to
 * every request, plus what a subclass adds in injectExtraData. A value that is null (e.g. no
 * channel in the manifest) is left out.
 */
public abstract class CZUpdateQuery {

    private static final String TAG = "CZUpdateQuery";

    /**
     * The JSON object text; never null.
     */
    public String toJsonString(Context context) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mid", CZUpdateUtils.getMid(context));
            jsonObj.put("package", context.getPackageName());
            jsonObj.put("channel", CZUpdateUtils.getAppChannelInfo(context));
            jsonObj.put("system_channel", CZUpdateUtils.getSystemChannelInfo());
            jsonObj.put("version_name", Version.getAppVersionName(context));
            jsonObj.put("version_code", Version.getAppVersionCode(context));
            jsonObj.put("system_version", CZUpdateUtils.getSystemVersion());
        } catch (JSONException e) {
            Log.e(TAG, "Error composing query", e);
        }
        // Runs outside the try, so subclass fields are added even when a shared field failed, and
        // they can overwrite shared keys of the same name.
        injectExtraData(jsonObj);
        return jsonObj.toString();
    }

    /**
     * Adds the request's own fields to jsonObj.
     */
    protected abstract void injectExtraData(JSONObject jsonObj);
}
