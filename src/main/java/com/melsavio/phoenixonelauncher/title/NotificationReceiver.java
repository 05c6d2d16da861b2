/*
 * Broadcast receiver that passes the notification count sent by NotificationPopManager on to a
 * TitleFragment. It is registered and unregistered through the fragment's activity.
 * unregisterReceiver also drops the fragment reference, so this instance cannot be registered
 * again afterwards.
 */
package com.melsavio.phoenixonelauncher.title;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 状态栏通知中心通知更新广播的接收者
 */

public class NotificationReceiver extends BroadcastReceiver {
    public static final String NOTIFICATION_COUNT_CHANGED = "notification_count_changed";
    public static final String CURRENT_NOTIFICATION_COUNT = "current_notification_count";
    IntentFilter mFilter;
    TitleFragment mTitleFragment;

    public NotificationReceiver(TitleFragment fragment) {
        mTitleFragment = fragment;
        mFilter = new IntentFilter(NOTIFICATION_COUNT_CHANGED);
    }

    public Intent registerReceiver() {
        return mTitleFragment.getActivity().registerReceiver(this, mFilter);
    }

    public void unregisterReceiver() {
        mTitleFragment.getActivity().unregisterReceiver(this);
        mTitleFragment = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == NOTIFICATION_COUNT_CHANGED) {
            // A missing count extra reads as 0, which clears the indicator.
            int count = intent.getIntExtra(CURRENT_NOTIFICATION_COUNT, 0);
            mTitleFragment.notificationCountChanged(count);
        }
    }

}
