/*
 * Sends log calls to android.util.Log at fixed levels, passing tags through unchanged. There is no
 * level filtering, so every call reaches Log, and the info level has no form without a tag.
 */
package com.melsavio.phoenixonelauncher.common;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log. The one-argument forms log under DEFAULT_TAG.
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "Launcher";

    public static void v(String msg) {
        Log.v(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String msg) {
        Log.d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Passes the throwable on, so Log records its stack trace.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
