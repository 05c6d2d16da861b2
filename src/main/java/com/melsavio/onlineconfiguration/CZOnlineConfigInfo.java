/*
 * Keeps one downloaded config per name as a file named "<name>_#_<version>.config" in
 * CZOnlineConfigManager.DIR_PATH, and finds that file again by name. getStoredConfigInfo lists the
 * files that carry the name prefix and reads the version from the text after the last separator.
 * It can also reject a file whose version is older than the built-in one. storeDataToFile first
 * deletes every file with the same prefix and then writes the new data, so a name normally has a
 * single file on disk.
 */
package com.melsavio.onlineconfiguration;

import android.text.TextUtils;

import com.melsavio.utils.basic.FileUtils;

import java.io.File;
import java.io.FilenameFilter;

public class CZOnlineConfigInfo {

	private static final String TAG = "CZOnlineConfigStorage";
	private static final boolean DEBUG = false;

	public static final String FEATURE_ID_AND_DATA_FINGERPRINT_SEPARATOR = "_#_";
	public static final String FILE_POSTFIX = ".config";

	// 该值包含了目录路径和文件名
	public String mFilePath = "";
	/**
	 * Stays 0 until a stored file name is parsed or the updater sets it from the server reply.
	 */
	int mVersion = 0;;
	final String mName;

	/**
	 * Only the first regular file in the listing is used, and File.list gives no order. Example:
	 * "weather_#_5.config" loses ".config" to give "weather_#_5", splits into ["weather", "5"],
	 * and yields version 5. With validCheckVersion set and a built-in version of 7, the result is
	 * null.
	 */
	public static CZOnlineConfigInfo getStoredConfigInfo(String configName, boolean validCheckVersion) {
		File targetFile = null;
		File dir = new File(CZOnlineConfigManager.DIR_PATH);
		if (dir.exists()) {
			String[] files = dir.list(new ConfigFileNameFilter(configName));
			if (files != null) {
				for (String name : files) {
					final File file = new File(dir, name);
					if (file.exists() && file.isFile()) {
						targetFile = file;
						break;
					}
				}
			}
		}
		if (targetFile != null) {
			String fileName = targetFile.getName();
			if (fileName.endsWith(FILE_POSTFIX)) {
				String[] spited = fileName.substring(0, fileName.length() - FILE_POSTFIX.length()).split(
						FEATURE_ID_AND_DATA_FINGERPRINT_SEPARATOR);
				String versionStr = null;
				if (spited != null && spited.length > 0) {
					versionStr = spited[spited.length - 1];
				}
				if (!TextUtils.isEmpty(versionStr)) {
					try {
						// A tail that is not a number, such as "weather_#_new.config", throws here
						// and is caught below, so the method returns null.
						int versionValue = Integer.valueOf(versionStr);
						if (validCheckVersion) {
							// 内置版本和下载的版本比较
							int builtInVersion = CZOnlineConfigManager.getInstance().getBuiltInConfigVersion(configName);
							if (versionValue < builtInVersion) {
								return null;
							}
						}
						CZOnlineConfigInfo ret = new CZOnlineConfigInfo(configName);
						ret.mFilePath = targetFile.getAbsolutePath();
						ret.mVersion = versionValue;
						return ret;
					} catch (Exception e) {
						// case of invalid file
					}
				}
			}
		}
		return null;
	}

	/**
	 * Removes every file whose name starts with the given name plus the separator, whatever its
	 * version; failed deletes are not reported.
	 */
	private static void removeAdaptFile(String configName) {
		File dir = new File(CZOnlineConfigManager.DIR_PATH);
		if (dir.exists()) {
			String[] files = dir.list(new ConfigFileNameFilter(configName));
			if (files != null) {
				for (String name : files) {
					final File file = new File(dir, name);
					file.delete();
				}
			}
		}
	}

	private static String getConfigFilePath(CZOnlineConfigInfo oci) {
		// Works because DIR_PATH always ends with a separator, so the file name can be appended
		// directly.
		return CZOnlineConfigManager.DIR_PATH + oci.mName + FEATURE_ID_AND_DATA_FINGERPRINT_SEPARATOR + oci.mVersion + FILE_POSTFIX;
	}

	CZOnlineConfigInfo(String name) {
		this.mName = name;
	}

	/**
	 * Clearing the old files before writing keeps a file of another version from staying behind
	 * for getStoredConfigInfo to find.
	 */
	void storeDataToFile(byte[] data) {
		// create dir
		File dir = new File(CZOnlineConfigManager.DIR_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			removeAdaptFile(mName);
		}

		// An info loaded from disk keeps its existing path; only new infos get a path built from
		// the name and version.
		if (TextUtils.isEmpty(mFilePath)) {
			mFilePath = getConfigFilePath(this);
		}
		FileUtils.writeByteFile(data, new File(mFilePath));
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + ": " + mName + ", " + mVersion + ", " + mFilePath;
	}

	static class ConfigFileNameFilter implements FilenameFilter {

		final String mFeatureId;

		public ConfigFileNameFilter(String featureId) {
			mFeatureId = featureId;
		}

		@Override
		public boolean accept(File dir, String filename) {
			// The separator is part of the prefix, so "weather" matches "weather_#_3.config" but
			// not "weatherx_#_3.config".
			return filename.startsWith(mFeatureId + FEATURE_ID_AND_DATA_FINGERPRINT_SEPARATOR);
		}
	}

}
