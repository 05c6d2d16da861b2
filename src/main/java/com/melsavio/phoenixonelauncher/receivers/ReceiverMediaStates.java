/*
 * BroadcastReceiver for the five external-media state actions that reports each broadcast, without
 * its details, to a single listener. The owner must pair registerReceiver with unregisterReceiver
 * on the context given to the constructor.
 */
package com.melsavio.phoenixonelauncher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the listener when removable storage (a USB stick, an SD card) is mounted, unmounted or
 * removed, so the home screen can refresh its storage entry.
 */
public class ReceiverMediaStates extends BroadcastReceiver {

    private final Context mContext;
    private final IntentFilter mFilter;
    /**
     * Null until setUsbListener runs; broadcasts that arrive before then are dropped.
     */
    private IUsbListener mUsbListener;

    public ReceiverMediaStates(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry the mount point as a file: URI and match only with this scheme.
        mFilter.addDataScheme("file");
    }

    public Intent registerReceiver() {
        // Returns the matching sticky Intent if there is one, otherwise null.
        return mContext.registerReceiver(this, mFilter);
    }

    public void unregisterReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each call must follow a registerReceiver.
        mContext.unregisterReceiver(this);
    }

    public void setUsbListener(IUsbListener listener) {
        mUsbListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Neither the action nor the data URI is passed on, so the listener cannot tell a mount
        // from a removal.
        if (mUsbListener != null) {
            mUsbListener.onMediaAction();
        }
    }

    public interface IUsbListener {
        void onMediaAction();
    }
}
