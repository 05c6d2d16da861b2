/*
 * Singleton that schedules config downloads and tells registered listeners about new versions.
 * Setup runs init() → NamesBuilder, which adds names to the shared DEFAULT_CONFIG_NAMES, → build()
 * → initBack(), which registers a receiver for screen-on and connectivity broadcasts. Each such
 * broadcast, when the device is connected, calls checkForUpdate. That call runs startUpdate only
 * when no update is running and more than 8 hours have passed since the stored update time.
 * startUpdate posts one task to the background thread; the task downloads through
 * CZOnlineConfigUpdater.update, records the time and calls the listeners of each updated name. A
 * second, wifi-state receiver keeps trying to generate an id until one is stored.
 */
package com.melsavio.onlineconfiguration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melsavio.updateconfig.BackgroundThread;
import com.melsavio.updateconfig.CZUpdateUtils;
import com.melsavio.updateconfig.SDKConfig;
import com.melsavio.utils.basic.FileUtils;
import com.melsavio.utils.net.DataConnectionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CZOnlineConfigManager {

	private static final int MSG_GENERATE_MID = 1;

	static final boolean DEBUG = false;

	private static final String TAG = "CZOnlineConfigManager";

	/**
	 * Used as DIR_PATH only when the package name contains "android".
	 */
	public static String INTERNAL_DIR_PATH = "/data/system/melsavio/online_config/";

	/**
	 * A plain list of the names sent on each update; it also serves as the lock object in
	 * getInstance.
	 */
	static final List<String> DEFAULT_CONFIG_NAMES = new ArrayList<>();

	/** 固件版本文件路径 * */
	private static final String SYSTEM_DEFAULT_BUILD_IN_CONFIG_VERSION_FILE_PATH = "/system/etc/cz_built_in_config_versions.dat";

	// 应用内置版本文件路径，为空时使用 /data/data/xxx/files/version
	private static String APP_BUILD_IN_CONFIG_VERSION_FILE_PATH;

	private static CZOnlineConfigManager sInstance = null;

	/**
	 * Creates the instance lazily under the DEFAULT_CONFIG_NAMES lock. The constructor reads the
	 * SDKConfig context, so that context must be set before the first call.
	 */
	public static CZOnlineConfigManager getInstance() {
		if (sInstance == null) {
			synchronized (DEFAULT_CONFIG_NAMES) {
				if (sInstance == null) {
					sInstance = new CZOnlineConfigManager();
				}
			}
		}
		return sInstance;
	}

	public static NamesBuilder init() {
		return new NamesBuilder();
	}
	/**
	 * Chosen once, when the class loads, from the package name. Both choices end with a separator,
	 * and every config file path is built by appending to this value.
	 */
	public static String DIR_PATH = SDKConfig.getsInstance().getContext().getPackageName().contains("android") ? INTERNAL_DIR_PATH
			:
			SDKConfig.getsInstance().getContext().getFilesDir().getAbsolutePath() + File.separator;

	public static String LAST_UPDATE_TIME_FILE_NAME_PATH = DIR_PATH + "last_update_time" + CZOnlineConfigInfo.FILE_POSTFIX;

	private ConcurrentHashMap<String, CopyOnWriteArrayList<ConfigUpdateListener>> mListenermap;
	private Context mContext;
	private OnlineConfigUpdateReceiver mOnlineConfigUpdateReceiver;

	/** 内置的配置版本，用以与下载的进行比较，取版本号高的作为生效数据 **/
	private String BUILD_IN_CONFIG_VERSION_FILE_PATH = SDKConfig.getsInstance().getContext().getPackageName().contains("android") ? SYSTEM_DEFAULT_BUILD_IN_CONFIG_VERSION_FILE_PATH
			: APP_BUILD_IN_CONFIG_VERSION_FILE_PATH == null ? SDKConfig.getsInstance().getContext().getFilesDir() + File.separator + "version" : APP_BUILD_IN_CONFIG_VERSION_FILE_PATH;

	/**
	 * Stays null until the first getBuiltInConfigVersion call loads the version file into it.
	 */
	private ConcurrentHashMap<String, Integer> mBuildInConfigVersionsMap;

	/**
	 * 1000 × 60 × 60 × 8 = 28,800,000 ms.
	 */
	public static final int UPDATE_INTERVAL = 1000 * 60 * 60 * 8; // 8 hours

	/**
	 * -1 means no valid time is known, which makes checkUpdateInterval allow an update.
	 */
	private long mLastUpdateTime = -1;

	private final AtomicBoolean mUpdateInProcess = new AtomicBoolean(false);

	private CZOnlineConfigManager() {
		mContext = SDKConfig.getsInstance().getContext();
	}

	public interface ConfigUpdateListener {
		void onConfigUpdated(String configName, int newVersion, String filePath);
	}

	/**
	 * Each MSG_GENERATE_MID message retries generating the id. Once that succeeds, pending retries
	 * are dropped and the receiver carried in msg.obj is unregistered. If it fails again, nothing
	 * is rescheduled here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String mid = CZUpdateUtils.generateMidIfNotExist(mContext, false);
			if (!TextUtils.isEmpty(mid)) {
				removeMessages(MSG_GENERATE_MID);
				if (msg.obj != null) {
					mContext.unregisterReceiver((BroadcastReceiver) msg.obj);
				}
			}
		};
	};

	/**
	 * Registers the receiver that triggers update checks. When no id is stored yet, it also
	 * registers a wifi-state receiver that retries id generation.
	 */
	public void initBack() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mOnlineConfigUpdateReceiver = new OnlineConfigUpdateReceiver();
		mContext.registerReceiver(mOnlineConfigUpdateReceiver, intentFilter);

		if (TextUtils.isEmpty(CZUpdateUtils.getStoredMid())) {
			mContext.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String mid = CZUpdateUtils.generateMidIfNotExist(context, false);
					if (!TextUtils.isEmpty(mid)) {
						mHandler.removeMessages(MSG_GENERATE_MID);
						mContext.unregisterReceiver(this);
					} else {
						// The receiver passes itself as obj, so the delayed handler retry can
						// unregister it once an id exists.
						mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_GENERATE_MID, this), 500);
					}
				}
			}, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		}
	}

	private class OnlineConfigUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity broadcasts also arrive on disconnect, so the update check runs only
			// while a connection exists.
			if (DataConnectionManager.isConnected(mContext)) {
				checkForUpdate();
			}
		}
	}

	public static class NamesBuilder {
		/**
		 * Adds to the static list shared by every builder, and duplicates are kept.
		 * CZOnlineConfigUpdater reads this list each time an update runs.
		 */
		public NamesBuilder append(String configName) {
			DEFAULT_CONFIG_NAMES.add(configName);
			return this;
		}

		public NamesBuilder appendAll(List<String> configNameList) {
			DEFAULT_CONFIG_NAMES.addAll(configNameList);
			return this;
		}

		public NamesBuilder appendAll(String[] configNameArrays) {
			for (String configName : configNameArrays) {
				DEFAULT_CONFIG_NAMES.add(configName);
			}
			return this;
		}

		/**
		 * BUILD_IN_CONFIG_VERSION_FILE_PATH is set when the singleton is constructed. This setter
		 * therefore has an effect only if it is called before getInstance first runs, and only for
		 * packages whose name lacks "android".
		 */
		public NamesBuilder setConfigVersionFilePath(String filePath) {
			CZOnlineConfigManager.APP_BUILD_IN_CONFIG_VERSION_FILE_PATH = filePath;
			return this;
		}

		public NamesBuilder remove(String configName) {
			DEFAULT_CONFIG_NAMES.remove(configName);
			return this;
		}

		public void clearAll() {
			DEFAULT_CONFIG_NAMES.clear();
		}

		/**
		 * Should be called after the names are added; calling it again registers another receiver.
		 */
		public void build() {
			CZOnlineConfigManager.getInstance().initBack();
		}
	}

	/**
	 * Listeners are kept per config name, and each listener is added at most once per name. An
	 * empty name or a null listener is ignored. The lists copy on write, so listeners may be added
	 * or removed while an update task calls them.
	 */
	public void addConfigUpdateListener(String configName, ConfigUpdateListener ucl) {
		if (!TextUtils.isEmpty(configName) && ucl != null) {
			CopyOnWriteArrayList<ConfigUpdateListener> ConfigList = null;
			if (mListenermap == null) {
				mListenermap = new ConcurrentHashMap<>();
			} else {
				ConfigList = mListenermap.get(configName);
			}
			if (ConfigList == null) {
				ConfigList = new CopyOnWriteArrayList<>();
				ConfigList.add(ucl);
				mListenermap.put(configName, ConfigList);
			} else if (!ConfigList.contains(ucl)) {
				ConfigList.add(ucl);
			}
		}
	}

	/**
	 * Does nothing when the name or listener is unknown; an emptied list stays in the map.
	 */
	public void removeConfigUpdateListener(String configName, ConfigUpdateListener ucl) {
		if (mListenermap != null) {
			final CopyOnWriteArrayList<ConfigUpdateListener> ConfigList = mListenermap.get(configName);
			if (ConfigList != null) {
				ConfigList.remove(ucl);
			}
		}
	}

	/**
	 * The file is loaded once, on the first call. Each nonblank line is "name version" split on
	 * single spaces, so "weather 3" maps weather to 3. A missing file, a missing entry or a read
	 * failure gives 0. Lines read before a bad number are kept. Callers wait while the file loads.
	 */
	public synchronized int getBuiltInConfigVersion(String configName) {
		if (mBuildInConfigVersionsMap == null) {
			mBuildInConfigVersionsMap = new ConcurrentHashMap<String, Integer>();
			if (BUILD_IN_CONFIG_VERSION_FILE_PATH == null) {
				return 0;
			}
			File file = new File(BUILD_IN_CONFIG_VERSION_FILE_PATH);
			if (file.exists()) {
				FileReader fr = null;
				BufferedReader reader = null;
				try {
					fr = new FileReader(file);
					reader = new BufferedReader(fr);
					String line = reader.readLine();
					while (line != null) {
						String trimedStr = line.trim();
						if (!TextUtils.isEmpty(trimedStr)) {
							// The line splits on single spaces only. "weather  3", with two
							// spaces, gives ["weather", "", "3"], so the empty second part fails
							// to parse and stops the load.
							String[] segs = trimedStr.split(" ");
							if (segs != null && segs.length >= 2) {
								String name = segs[0].trim();
								String version = segs[1].trim();
								mBuildInConfigVersionsMap.put(name, Integer.valueOf(version));
							}
						}
						line = reader.readLine();
					}
				} catch (Exception e) {
				} finally {
					try {
						reader.close();
						fr.close();
					} catch (Exception e) {
					}
				}
			}
		}
		Integer ver = mBuildInConfigVersionsMap.get(configName);
		return ver != null ? ver.intValue() : 0;
	}

	public void checkForUpdate() {
		checkForUpdate(false);
	}

	/**
	 * Passing true skips the time check but not the in-progress check.
	 */
	public void checkForUpdate(boolean ignoreInterval) {
		if (mUpdateInProcess.get() || mContext == null) {
			return;
		}
		if (ignoreInterval || checkUpdateInterval()) {
			startUpdate();
		}
	}

	/**
	 * Returns true when no time is recorded, when the clock reads earlier than the stored time, or
	 * when more than UPDATE_INTERVAL has passed. Example: stored 1,000,000 and now 28,800,001 give
	 * a gap of 27,800,001, which is below 28,800,000, so the result is false.
	 */
	private boolean checkUpdateInterval() {
		long lastUpdateTime = readLastUpdateTime();
		if (lastUpdateTime >= 0) {
			long currentTime = System.currentTimeMillis();
			if (currentTime < lastUpdateTime || currentTime - lastUpdateTime > UPDATE_INTERVAL) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	private void startUpdate() {
		// compareAndSet lets only one of several concurrent callers post a task; the task clears
		// the flag when it ends.
		if (mUpdateInProcess.compareAndSet(false, true)) {
			Runnable updateTask = new Runnable() {

				@Override
				public void run() {
					CZOnlineConfigInfo[] updatedConfigs = CZOnlineConfigUpdater.update(mContext, DEFAULT_CONFIG_NAMES);
					// A null result, meaning no reply or an unreadable reply, stores no time, so
					// the next broadcast tries again. An empty array still counts as a completed
					// update.
					if (updatedConfigs != null) {
						storeLastUpdateTime(System.currentTimeMillis());
						for (CZOnlineConfigInfo oci : updatedConfigs) {
							final String configName = oci.mName;
							CopyOnWriteArrayList<ConfigUpdateListener> cuListeners = mListenermap != null ? mListenermap.get(configName) : null;
							if (cuListeners != null) {
								for (ConfigUpdateListener cul : cuListeners) {
									// Listeners are called on the background thread that runs this
									// task.
									cul.onConfigUpdated(configName, oci.mVersion, oci.mFilePath);
								}
							}
						}
					}
					mUpdateInProcess.set(false);
				}
			};
			BackgroundThread.getHandler().post(updateTask);
		}
	}

	/**
	 * Only a positive cached time is reused. A missing or unreadable file stores -1, so the file
	 * is read again on the next call.
	 */
	private synchronized long readLastUpdateTime() {
		if (mLastUpdateTime > 0) {
			return mLastUpdateTime;
		}

		long lastUpdateTime = -1;

		File file = new File(LAST_UPDATE_TIME_FILE_NAME_PATH);
		if (file.exists()) {
			String strTime;
			try {
				strTime = FileUtils.readFileContentAsString(file);
				lastUpdateTime = Long.valueOf(strTime);
			} catch (Exception e) {
				// Ignoring
			}
		}
		mLastUpdateTime = lastUpdateTime;
		return lastUpdateTime;
	}

	private synchronized void storeLastUpdateTime(long time) {
		// The cache is set before the write, so checks in this process see the new time even if
		// the file write fails.
		mLastUpdateTime = time;
		File dir = new File(DIR_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileUtils.writeTextFile(String.valueOf(time), new File(LAST_UPDATE_TIME_FILE_NAME_PATH));
	}

	/**
	 * Unregisters only the receiver from initBack; the wifi-state receiver unregisters itself once
	 * an id exists.
	 */
	public void unRegisterReceiverBeforeExit() {
		if (mOnlineConfigUpdateReceiver != null) {
			mContext.unregisterReceiver(mOnlineConfigUpdateReceiver);
		}
	}

	public Handler getHandler() {
		return mHandler;
	}
}
