/*
 * Converts dp to pixels and works out the grid width of the store pages. Both dip2px forms round
 * through toPx. The forms without a Context take their metrics from metrics(), and
 * getGameShowWidth combines the screen width, the fixed edge and, when MelsaVioUtils.isOneTv() is
 * true, the navigation width.
 */
package com.melsavio.phoenixonelauncher.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.phoenixonelauncher.R;

/**
 * dp to px conversion and screen width. The forms without a Context use the application's
 * resources, or the system's before the application exists.
 */
public class DensityUtil {
    /**
     * Margin on each side of the store's game and app pages, the same 50 dp edge the detail pages
     * keep.
     */
    private static final int GAME_SHOW_EDGE_DP = 50;

    /**
     * Rounds to the nearest pixel, so 3 dp at density 1.5 gives 5.
     */
    public static int dip2px(Context context, float dpValue) {
        return toPx(context.getResources().getDisplayMetrics(), dpValue);
    }

    public static int dip2px(float dpValue) {
        return toPx(metrics(), dpValue);
    }

    /**
     * Screen width in pixels.
     */
    public static int width() {
        return metrics().widthPixels;
    }

    /**
     * Width the store pages lay their grids out in: the screen width less GAME_SHOW_EDGE_DP on
     * each side, and less the navigation beside the store in OneTv mode.
     */
    public static int getGameShowWidth() {
        int navigation = MelsaVioUtils.isOneTv() ? LauncherApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.navigation_width) : 0;
        // At 1920 pixels wide and density 1.5, each edge is 75 px, so outside OneTv mode the
        // result is 1920 - 150 = 1770.
        return width() - 2 * dip2px(GAME_SHOW_EDGE_DP) - navigation;
    }

    private static int toPx(DisplayMetrics metrics, float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. Negative
        // values round toward zero instead: -3 dp at 1.5 gives -4.5 + 0.5 = -4.
        return (int) (dpValue * metrics.density + 0.5f);
    }

    private static DisplayMetrics metrics() {
        LauncherApplication app = LauncherApplication.getInstance();
        // The system resources carry the default display metrics, so conversions still work before
        // LauncherApplication exists.
        Resources resources = app != null ? app.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }
}
