/*
 * Asks the server at "/v1/app/config" for newer config data and stores what it returns. The query
 * reports, for each name, the higher of its stored file version and its built-in version. The
 * reply is read as a JSON array of objects with "name", "version" and "value". Each entry with a
 * nonempty value and a path inside the config directory is written through storeDataToFile. The
 * request runs on the caller's thread, which is the manager's background task.
 */
package com.melsavio.onlineconfiguration;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.updateconfig.CZUpdateHelper;
import com.melsavio.updateconfig.CZUpdateQuery;
import com.melsavio.updateconfig.ReturnParams;
import com.melsavio.updateconfig.UploadParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CZOnlineConfigUpdater {

	private static final String TAG = "CZOnlineConfigUpdater";
	
	static final boolean DEBUG = false;

	private static final String API = "/v1/app/config";

	/**
	 * Returns null when the name list is null or the reply is missing or bad; otherwise it returns
	 * an array that may be empty.
	 */
	public static CZOnlineConfigInfo[] update(Context context, final List<String> configNames) {
		CZOnlineConfigInfo[] updatedConfigs = null;
		if (configNames != null) {
			CZUpdateQuery query = new CZUpdateQuery() {
				@Override
				protected void injectExtraData(JSONObject jsonObj) {
					try {
						JSONObject keys = new JSONObject();
						for (String configName : configNames) {
							// Passing false keeps a stored file that is older than the built-in
							// version, and the max below picks the higher version. Example: stored
							// 4 and built-in 6 send 6.
							CZOnlineConfigInfo storedOci = CZOnlineConfigInfo.getStoredConfigInfo(configName, false);
							int version = CZOnlineConfigManager.getInstance().getBuiltInConfigVersion(configName);
							if (storedOci != null) {
								version = Math.max(storedOci.mVersion, version);
							}
							keys.put(configName, version);
						}
						jsonObj.put("keys", keys);
					} catch (JSONException e) {
					}
				}
			};
			UploadParams uploadParams = new UploadParams();
			uploadParams.mAPI = API;
			uploadParams.mSendData = query.toJsonString(context).getBytes();
			ReturnParams returnParams = CZUpdateHelper.update(uploadParams);
			updatedConfigs = handleUpdateResult(context, returnParams);
		}
		return updatedConfigs;
	}

	private static CZOnlineConfigInfo[] handleUpdateResult(Context context, ReturnParams returnParams) {
		if (returnParams == null) {
			return null;
		}
		CZOnlineConfigInfo[] ret = null;
		try {
			ArrayList<CZOnlineConfigInfo> updatedConfigs = new ArrayList<>();
			// Any JSONException during parsing discards the whole result and returns null, even if
			// earlier entries were already written to disk.
			JSONArray array = new JSONArray(new String(returnParams.mRetData));
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject jo = array.getJSONObject(i);
				String name = jo.getString("name");
				String data = jo.optString("value");
				// optString gives "" for a missing value, so such entries are skipped.
				if (!TextUtils.isEmpty(data)) {
					CZOnlineConfigInfo oci = new CZOnlineConfigInfo(name);
					oci.mVersion = Integer.valueOf(jo.getString("version"));
					// The server's name becomes part of a file path, so a name such as "../x" that
					// resolves outside the config directory is not stored.
					if (isInConfigDir(oci)) {
						oci.storeDataToFile(data.getBytes());
						updatedConfigs.add(oci);
					}
				}
			}
			ret = new CZOnlineConfigInfo[updatedConfigs.size()];
			updatedConfigs.toArray(ret);
		} catch (JSONException e) {
		}
		return ret;
	}

	private static boolean isInConfigDir(CZOnlineConfigInfo oci) {
		try {
			File dir = new File(CZOnlineConfigManager.DIR_PATH).getCanonicalFile();
			File target = new File(dir, oci.mName + CZOnlineConfigInfo.FEATURE_ID_AND_DATA_FINGERPRINT_SEPARATOR
					+ oci.mVersion + CZOnlineConfigInfo.FILE_POSTFIX).getCanonicalFile();
			// Adding the separator stops a sibling directory that shares the prefix, such as
			// "online_config2", from passing as inside.
			return target.getPath().startsWith(dir.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
