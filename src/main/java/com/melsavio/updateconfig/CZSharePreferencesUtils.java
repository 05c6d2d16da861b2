/*
 * Thin static wrappers around one private SharedPreferences file, looked up again through the
 * given context on every call. putString uses apply, so the write reaches disk asynchronously
 * while later reads in the process already see the new value.
 */
package com.melsavio.updateconfig;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values the SDK keeps in its own private preferences file.
 */
public class CZSharePreferencesUtils {

    private static final String PREFS_NAME = "cz_update_config";

    public static String getString(Context ctx, String key, String defValue) {
        return getPrefs(ctx).getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context ctx, String key, String value) {
        getPrefs(ctx).edit().putString(key, value).apply();
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
