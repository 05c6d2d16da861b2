/*
 * Looks up a drawable resource ID by its name in the launcher's own package.
 */
package com.melsavio.phoenixonelauncher.utils;

import com.melsavio.phoenixonelauncher.LauncherApplication;

public class ResourceUtils {
    public static int getDrawableIdByVar(String varName) {
        int ret = 0;
        try {
            // getIdentifier returns 0 for an unknown name, and any exception also gives 0, so 0
            // means not found.
            ret = LauncherApplication.getInstance().getResources().getIdentifier(varName, "drawable", LauncherApplication.getInstance().getPackageName());
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }
}
