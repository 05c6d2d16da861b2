/*
 * Sends statistics events to one stats logger, created lazily from the application instance, and
 * commits after each logged event.
 */
package com.melsavio.phoenixonelauncher.stat;

import android.content.Context;

import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.statisticsconfig.IStatsLogger;
import com.melsavio.statisticsconfig.StatisticsManager;

import java.util.HashMap;

public class StatisticalUtil {
    /**
     * Shared by every call; set on first use by getStatesLogger and reused afterwards.
     */
    private static IStatsLogger mStatesLogger;

    public static void onEvent(String eventId) {
        // Uses the event id as its own key, e.g. onEvent("x") logs event "x" with key "x".
        onEvent(eventId,eventId);
    }

    public static void onEvent(String eventId,String key) {

        // Logs with an empty third argument and a 0.0f value, then commits at once, so each event
        // is committed on its own.
        getStatesLogger().logEvent(eventId, key, "", 0.0f);
        getStatesLogger().commit();
    }

    public static void onEventValue(Context context, String eventId, HashMap<String, String> paramMap, int duration) {


    }

    private static IStatsLogger getStatesLogger() {
        if (mStatesLogger == null) {
            // Built from the application singleton rather than a passed Context, so callers need
            // none.
            mStatesLogger = StatisticsManager.getStatsLogger(LauncherApplication.getInstance(), StatisticsManager.LOGGER_PREF_USE_LOCAL_FILE_LOGGER_EXPLICITELY);
        }
        return mStatesLogger;
    }

}
