/*
 * Reports connectivity through the ConnectivityManager NetworkInfo API for any network, Wi-Fi
 * only, or mobile only, returning false instead of throwing when the service or the information is
 * missing.
 */
package com.melsavio.phoenixonelauncher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    private static final String TAG = "NetUtils";
    
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Returns true as soon as any network of any type reports connected; a missing service
            // or an empty list gives false.
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo ni : infos) {
                    if (ni.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public static boolean isWifiConnected(Context context) {
        boolean Result = false;
        // Uses the application context for the service lookup; exceptions from getNetworkInfo are
        // swallowed and treated as not connected.
        ConnectivityManager connecManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        try {
            networkInfo = connecManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }catch (Exception e){
        }

        if(networkInfo != null) {
            Result = networkInfo.isConnected();
        }
        return Result;
    }
    
    public static boolean isMobileConnected(Context context) {
        boolean isConnected = false;

        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service or any exception inside the try leaves the result false instead of
            // reaching the caller.
            NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if(mMobileNetworkInfo != null) {
                isConnected = mMobileNetworkInfo.isConnected();
            }
        }catch(Exception e){
        }

        return isConnected;
    }

}
