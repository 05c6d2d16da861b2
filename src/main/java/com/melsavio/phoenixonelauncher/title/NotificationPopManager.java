/*
 * Notification listener service that keeps the title bar's notification indicator current. On
 * start, and after each posted or removed notification, it rereads all active notifications. It
 * then broadcasts their count under NotificationReceiver's action and extra key, so receivers get
 * the total each time, not the change.
 */
package com.melsavio.phoenixonelauncher.title;

import android.content.Context;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Set;

/**
 * 监听通知变化并广播当前通知数量的服务
 */

public class NotificationPopManager extends NotificationListenerService {

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //启动时同步当前通知数量
        StatusBarNotification[] ns = getActiveNotifications();
        // A null array sends no broadcast; the next posted or removed notification tries again.
        if (ns != null) {
            notifyCountChange(ns.length);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void notifyCountChange(int count) {
        Intent intent = new Intent(NotificationReceiver.NOTIFICATION_COUNT_CHANGED);
        intent.putExtra(NotificationReceiver.CURRENT_NOTIFICATION_COUNT, count);
        sendBroadcast(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        StatusBarNotification[] ns = getActiveNotifications();
        if (ns != null) {
            notifyCountChange(ns.length);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        StatusBarNotification[] ns = getActiveNotifications();
        if (ns != null) {
            notifyCountChange(ns.length);
        }
    }

    private static boolean isNotificationListenerServiceEnable(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (packageNames.contains(context.getPackageName())) {
        }
        return false;
    }

}
