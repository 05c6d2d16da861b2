/*
 * Checks the external-storage read and write permissions and, if any are missing, requests all of
 * them from the given activity in one call.
 */
package com.melsavio.phoenixonelauncher.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {
    public final static List<String> PERMISSION_LIST = new ArrayList<String>(Arrays.asList(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE));
    public static final int CODE_FOR_MULTIPLE_PERMISSION = 10;

    public static boolean verifyPermissions(Activity ac) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        boolean granted = true;
        // Below Android M permissions are granted at install time, so the list stays empty and the
        // method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : PERMISSION_LIST) {
                if (ActivityCompat.checkSelfPermission(ac, perm) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissonList.add(perm);
                }
            }
        }

        /*判断是否所有需要的权限都已经被授予*/
        if (needRequestPermissonList.size() > 0) {
            // Results arrive in the activity's onRequestPermissionsResult with request code 10;
            // false here only means a request was started, not that it was refused.
            ActivityCompat.requestPermissions(ac,
                    needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),
                    CODE_FOR_MULTIPLE_PERMISSION);
            granted = false;
        }
        return granted;
    }
}
