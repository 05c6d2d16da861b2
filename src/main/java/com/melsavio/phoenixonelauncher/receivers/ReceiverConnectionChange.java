/*
 * Relays network broadcasts to a TitleFragment. On each one it re-checks Wi-Fi and Ethernet and
 * pushes both states to the fragment. Registering and unregistering go through the fragment's
 * activity.
 */
package com.melsavio.phoenixonelauncher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.melsavio.phoenixonelauncher.title.TitleFragment;
import com.melsavio.phoenixonelauncher.utils.ConnectivityHelper;

public class ReceiverConnectionChange extends BroadcastReceiver {

    IntentFilter mFilter;
    TitleFragment mTitleFragment;

    public ReceiverConnectionChange(TitleFragment fragment) {
        mTitleFragment = fragment;
        // Listens for general connectivity changes plus Wi-Fi enable and link changes.
        mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    public Intent registerReceiver() {
        // Requires the fragment to be attached, since getActivity is used for registration.
        return mTitleFragment.getActivity().registerReceiver(this, mFilter);
    }

    public void unregisterReceiver() {
        mTitleFragment.getActivity().unregisterReceiver(this);
        // The fragment reference is cleared, so this instance cannot be registered again.
        mTitleFragment = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Which action fired is ignored; both network types are re-checked each time.
        mTitleFragment.switchWifiState(ConnectivityHelper.checkNetworkAvailable(context, ConnectivityManager.TYPE_WIFI));
        mTitleFragment.switchEthernetState(ConnectivityHelper.checkNetworkAvailable(context, ConnectivityManager.TYPE_ETHERNET));
    }
}
