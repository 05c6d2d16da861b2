/*
 * Looks up the calling package's PackageInfo and reads its version name and code, turning a failed
 * lookup into "" or 0 rather than an exception.
 */
package com.melsavio.utils.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version of the calling application, as declared in its manifest.
 */
public class Version {

    /**
     * Returns "" when the package cannot be looked up or has no version name.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * Returns 0 when the package cannot be looked up.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Reads the int versionCode field, which holds only the lower 32 bits of the long version
        // code.
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
