/*
 * Static helpers for focus feedback on a view: one applies the focus library's default highlight,
 * and the other two animate the view's scale up to 1.14 or back to 1.0 over 150 ms.
 */
package com.melsavio.phoenixonelauncher.store.view;

import android.view.View;

import com.melsavio.focuslib.widget.FocusHighlightHelper;

public class FocusUtil {

    public static final int TIME = 150;
    public static final float SCALE = 1.14f;

    public static void focusAnim(View view) {
        FocusHighlightHelper.focusHighlightViewDefault(view);
    }

    public static void startAnim(View view) {
        view.animate().scaleX(SCALE).scaleY(SCALE).setDuration(TIME);
    }

    public static void stopAnim(View view) {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(TIME);
    }
}
