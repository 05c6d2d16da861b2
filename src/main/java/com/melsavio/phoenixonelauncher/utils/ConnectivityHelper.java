/*
 * Checks whether the network of a given ConnectivityManager type constant, such as TYPE_WIFI, is
 * in the CONNECTED state.
 */
package com.melsavio.phoenixonelauncher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {

    public static boolean checkNetworkAvailable(Context context, int netType) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means the device has no network of that type, which counts as not
        // connected.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(netType);
        if (networkInfo != null) {
            return networkInfo.getState() == NetworkInfo.State.CONNECTED;
        }
        return false;
    }
}
