/*
 * Chooses a statistics logger and periodically uploads its accumulated records to the /v1/track
 * endpoint. The logger is either one backed by a system content provider or a local file logger.
 * One process-wide instance, built from the application context, gates uploads with an atomic
 * in-progress flag and an eight-hour interval that is skipped on Wi-Fi. The upload runs on the
 * BackgroundThread handler: it reads all logged entries, wraps them as a JSON array under
 * "actions" and sends them through CZUpdateHelper. Only a reply with success true stores the
 * upload time and clears the logger. Logger instances are lazy singletons, shared by
 * getStatsLogger callers and the upload path.
 */
package com.melsavio.statisticsconfig;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.updateconfig.BackgroundThread;
import com.melsavio.updateconfig.CZUpdateHelper;
import com.melsavio.updateconfig.CZUpdateQuery;
import com.melsavio.updateconfig.ReturnParams;
import com.melsavio.updateconfig.UploadParams;
import com.melsavio.utils.net.DataConnectionManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsManager {
	
	private static final String TAG = "StatisticsManager";
	
	/**
	 * 8 * 60 * 60 * 1000 = 28,800,000 ms, which fits comfortably in an int.
	 */
	public static final int UPDATE_INTERVAL = 8 * 60 * 60 * 1000; //8 hours
	
	/**
	 * Valid preferences are 1 to 3; getStatsLogger treats any other value as 1.
	 */
	public static final int LOGGER_PREF_USE_SYSTEM_PROVIDER_IF_AVAILABLE = 1;
	public static final int LOGGER_PREF_USE_SYSTEM_PROVIDER_EXPLICITELY = 2;
	public static final int LOGGER_PREF_USE_LOCAL_FILE_LOGGER_EXPLICITELY = 3;
	
	static final String API = "/v1/track";
	static final boolean DEBUG = false;
	
	private static StatisticsManager sInstance = null;
	/**
	 * Guards creation of sInstance and of both logger singletons.
	 */
	private static Object sLock = new Object();
	
	private static SystemProviderLogger sSPLogger = null;
	private static LocalFileLogger sLFLogger = null;
	
    /**
     * True only when the creating context's package is "android"; it routes uploads to the
     * provider logger instead of the file logger.
     */
    private final boolean isSystemPackage;
    
    private final AtomicBoolean mUpdateInProcess = new AtomicBoolean(false);
    /**
     * -1 means no time has been read yet; values of 0 or less are re-read from the logger on each
     * call.
     */
    private long mLastUpdateTime = -1;
	
	private final Context mAppContext;
	

	/**
	 * Only the first caller's context is used; contexts passed later are ignored.
	 */
	public static StatisticsManager getInstance(Context ctx) {
		if (sInstance == null) {
			synchronized (sLock) {
				if (sInstance == null) {
					sInstance = new StatisticsManager(ctx);
				}
			}
		}
		return sInstance;
	}

	/**
	 * get System Provider Version -1: ContentProvider Exception 0:
	 * Cursor==null or no positive version, otherwise the provider's version
	 */
	private static int getSystemProviderVersion(Context context) {
        int version = -1;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse("content://com.melsavio.provider.statistics/get_version");

            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor == null) {
                version = 0;
            } else {
                // The result of moveToFirst is not checked, so an empty cursor makes getInt throw
                // and the method returns -1 through the catch.
                cursor.moveToFirst();
                version = cursor.getInt(0);
                cursor.close();

                version = version > 0 ? version : 0;
            }
        } catch (Exception e) {
            version = -1;
        }
        return version;
    }
	
	/**
	 * Looks the provider up by explicit component name; NameNotFoundException means it is not
	 * installed, giving false.
	 */
	private static boolean isSystemProviderAvailable(Context context) {
		final PackageManager pm = context.getPackageManager();
		final ComponentName cn = new ComponentName("com.melsavio.provider.statistics", "com.melsavio.provider.statistics.CZStatisticsProvider");
		boolean available = false;
		try {
			ProviderInfo pi = pm.getProviderInfo(cn, 0);
			if (pi != null) {
				available = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return available;
	}
	
	/**
	 * For example, a preference of 0 or 7 behaves like 1. Preference 1 uses the provider only when
	 * it is installed and reports a positive version, otherwise the file logger. Preference 2
	 * returns null when the provider is absent, with no fallback.
	 */
	public static IStatsLogger getStatsLogger(Context context, int logger_preference) {
		int realPreference = (logger_preference < LOGGER_PREF_USE_SYSTEM_PROVIDER_IF_AVAILABLE || logger_preference > LOGGER_PREF_USE_LOCAL_FILE_LOGGER_EXPLICITELY) ?
				LOGGER_PREF_USE_SYSTEM_PROVIDER_IF_AVAILABLE : logger_preference;
		
		IStatsLogger statisticsLogger = null;
		switch(realPreference) {
		case LOGGER_PREF_USE_SYSTEM_PROVIDER_IF_AVAILABLE:
			if (isSystemProviderAvailable(context)) {
				final int version = getSystemProviderVersion(context);
				if (version > 0) { //a version of 0 or less falls back to the local file logger
					statisticsLogger = initSPLogger(context);
					break;
				}
			}
			statisticsLogger = initLFLogger(context);
			break;
		case LOGGER_PREF_USE_LOCAL_FILE_LOGGER_EXPLICITELY:
			statisticsLogger = initLFLogger(context);
			break;
		case LOGGER_PREF_USE_SYSTEM_PROVIDER_EXPLICITELY:
			if (isSystemProviderAvailable(context)) {
				statisticsLogger = initSPLogger(context);
			}
			break;
		default:
			//can not go here, only to avoid warning
			break;
		}
		return statisticsLogger;
	}
	
	/**
	 * Created once; the context from the first call builds the shared instance.
	 */
	private static IStatsLogger initLFLogger(Context context) {
		if (sLFLogger == null) {
			synchronized (sLock) {
				if (sLFLogger == null) {
					sLFLogger = new LocalFileLogger(context);
				}
			}
		}
		return sLFLogger;
	}
	
	private static IStatsLogger initSPLogger(Context context) {
		if (sSPLogger == null) {
			synchronized (sLock) {
				if (sSPLogger == null) {
					sSPLogger = new SystemProviderLogger(context);
				}
			}
		}
		return sSPLogger;
	}
	
	/**
	 * Keeps the application context, since this singleton outlives any single component that calls
	 * getInstance.
	 */
	private StatisticsManager(Context context) {
		mAppContext = context.getApplicationContext();
		isSystemPackage = "android".equals(context.getPackageName());
	}

    /**
     * Starts an upload if none is running and the upload interval allows it
     */
	public void checkForUpload() {
		// This check is only a fast exit; the compareAndSet in startUpload is what keeps two tasks
		// from running at once.
		if (mUpdateInProcess.get()) {
			return;
		}
		if (mAppContext != null && checkUploadInterval()) {
			startUpload();
		}
	}
	
	/**
     * Starts an upload if none is running, regardless of the upload interval
     */
    public void forceUpload() {
        if (mUpdateInProcess.get()) {
            return;
        }
        if (mAppContext != null) {
            startUpload();
        }
    }

	/**
	 * With last upload at T and no Wi-Fi: at T+3h the result is false, and at T+9h it is true. No
	 * stored time (-1) gives true, and a current time before T (clock set back) also gives true.
	 */
	private boolean checkUploadInterval() {
		boolean UploadCheckRes = true;
		final long lastUpdateTime = readLastUploadTime();
		if (lastUpdateTime >= 0) {
			final long currentTime = System.currentTimeMillis();
			if (!DataConnectionManager.isWifiConnected(mAppContext) && currentTime >= lastUpdateTime && currentTime - lastUpdateTime <= UPDATE_INTERVAL) { //on wifi always upload
				UploadCheckRes = false;
			}
		}
		return UploadCheckRes;
	}

	private void startUpload() {
	    // Only the caller that flips the flag from false to true queues a task; the flag is reset
	    // at the end of run.
	    if (mUpdateInProcess.compareAndSet(false, true)) {
	    	final Runnable updateTask = new Runnable() {
				@Override
				public void run() {
				    // The flag is cleared however the task ends, so a later upload can start.
				    try {
				        IStatsLogger logger = getAppropriateLoggerForUpload();
				        String data = logger != null ? logger.readAll() : null;
				        // Only comma-terminated data is sent; for example "{a},{b}," becomes
				        // "[{a},{b}]". Other data causes no upload, and the entries stay in the
				        // logger.
				        if (!TextUtils.isEmpty(data) && data.endsWith(",")) {
				            data = data.substring(0, data.length() - 1);
				            final String fData = "[" + data + "]";
				            CZUpdateQuery query = new CZUpdateQuery() {
				                @Override
				                protected void injectExtraData(JSONObject jsonObj) {
				                    try {
				                        // If fData is not valid JSON, the error is logged and the
				                        // query is sent without "actions".
				                        JSONArray ja = new JSONArray(fData);
	                                    jsonObj.put("actions", ja);
				                    } catch(Exception e) {
				                        Log.e(TAG, "Error conposing upload data!", e);
				                    }
				                }
				            };
				            final String uploadString = query.toJsonString(mAppContext);
				            UploadParams uploadParams = new UploadParams();
				            uploadParams.mAPI = API;
				            // Encodes with the platform default charset, which is UTF-8 on
				            // Android.
				            uploadParams.mSendData = uploadString.getBytes();
				            final ReturnParams returnParams = CZUpdateHelper.update(uploadParams);
				            final boolean uploadok = handleUploadResult(returnParams);
				            if (uploadok) {
				                //store the latest upload time
				                storeLastUploadTime(System.currentTimeMillis());
				                // Entries are deleted only after a successful reply; a failed
				                // upload keeps them for the next attempt.
				                logger.deleteAll();
				            }
				        }
				    } catch (Exception e) {
				        Log.e(TAG, "Error uploading statistics!", e);
				    }
				    mUpdateInProcess.set(false);
			    }
		    };
			// Runs the task asynchronously, so checkForUpload and forceUpload return at once.
			BackgroundThread.getHandler().post(updateTask);
	    }
	}
	
	/**
	 * Ignores the HTTP return code and trusts only the body. A null result, malformed JSON or a
	 * missing "success" key gives false.
	 */
	private boolean handleUploadResult(ReturnParams returnParams) {
	    if (returnParams != null) {
            final String strRet = new String(returnParams.mRetData);
            try {
                JSONObject retJson = new JSONObject(strRet);
                return retJson.getBoolean("success");
            } catch(Exception e) {
            }
	    }
	    return false;
    }
	
	/**
	 * Synchronized with storeLastUploadTime so the cached time is never read while it is being
	 * replaced.
	 */
	private synchronized long readLastUploadTime() {
	    //the time is cached after the first successful read
	    if (mLastUpdateTime <= 0) {
	        IStatsLogger logger = getAppropriateLoggerForUpload();
	        mLastUpdateTime = logger != null ? logger.readLastUploadTime() : -1;
	    }
	    return mLastUpdateTime;
	}
	
	/**
	 * Updates the cache first so later interval checks see the new time even before the logger
	 * persists it.
	 */
	private synchronized void storeLastUploadTime(long time) {
	    mLastUpdateTime = time;
	    IStatsLogger logger = getAppropriateLoggerForUpload();
	    logger.storeLastUploadTime(time);
	}
	
	/**
	 * The provider logger may be null when the provider is absent; readLastUploadTime and run
	 * check for that.
	 */
	private IStatsLogger getAppropriateLoggerForUpload() {
        IStatsLogger logger = null;
        if (isSystemPackage) {
            logger = getStatsLogger(mAppContext, StatisticsManager.LOGGER_PREF_USE_SYSTEM_PROVIDER_EXPLICITELY);
        } else {
            logger = getStatsLogger(mAppContext, StatisticsManager.LOGGER_PREF_USE_LOCAL_FILE_LOGGER_EXPLICITELY);
        }
        return logger;
    }
    
}
