/*
 * Static wrappers around one private SharedPreferences file, looked up by name on each call.
 * Writes use apply, so the in-memory copy changes at once and the disk write happens in the
 * background. A read right after a put sees the new value, but a process that dies before the
 * write finishes may lose it.
 */
package com.melsavio.phoenixonelauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings kept in their own preferences file, apart from the default preferences.
 */
public class PreferencesUtils {
    private static final String PREFERENCE_NAME = "launcher_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, so a later getString returns null.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key is not stored.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // A key stored with a different type throws ClassCastException instead of returning the
        // default.
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns false when the key is not stored.
     */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
