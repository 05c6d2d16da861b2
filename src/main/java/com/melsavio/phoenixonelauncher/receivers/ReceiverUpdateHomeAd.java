/*
 * Asks a listener to refresh home ads when the screen turns on or connectivity changes, but only
 * while a data connection is up.
 */
package com.melsavio.phoenixonelauncher.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.melsavio.utils.net.DataConnectionManager;

public class ReceiverUpdateHomeAd extends BroadcastReceiver {

    Activity mActivity;
    IntentFilter mFilter;
    private IUpdateHomeAdListener mUpdateHomeAdListener;

    public void setUpdateHomeAdListener(IUpdateHomeAdListener updateHomeAdListener) {
        mUpdateHomeAdListener = updateHomeAdListener;
    }

    public ReceiverUpdateHomeAd(Activity activity) {
        mActivity = activity;
        // Screen-on is delivered only to receivers registered in code, which is why this receiver
        // is registered through the activity.
        mFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public Intent registerReceiver() {
        return mActivity.registerReceiver(this, mFilter);
    }

    public void unregisterReceiver() {
        mActivity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DataConnectionManager.isConnected(context)) {
            // If no listener has been set, the event is dropped silently.
            if (mUpdateHomeAdListener != null) {
                mUpdateHomeAdListener.onUpdateHomeAd();
            }
        }
    }

    /**
     * Called from onReceive, which runs on the main thread for a receiver registered without a
     * handler.
     */
    public interface IUpdateHomeAdListener {
        void onUpdateHomeAd();
    }


}
