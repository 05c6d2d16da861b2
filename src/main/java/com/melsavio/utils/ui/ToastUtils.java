/*
 * Shows short toasts from either a text or a string resource; both overloads call Toast.makeText
 * and show the toast at once.
 */
package com.melsavio.utils.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; call on a thread with a Looper (normally the main thread).
 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
