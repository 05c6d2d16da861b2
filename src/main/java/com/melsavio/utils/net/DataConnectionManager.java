/*
 * Answers whether the device has a connected data network, and whether that network is Wi-Fi, from
 * the ConnectivityManager's active network info. A missing service or no active network reads as
 * not connected.
 */
package com.melsavio.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active data connection. Needs the ACCESS_NETWORK_STATE permission.
 */
@SuppressWarnings("deprecation")
public class DataConnectionManager {

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active connection is a connected Wi-Fi network.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the active network counts, so with both Wi-Fi and mobile up this follows whichever
        // network the system made active.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
