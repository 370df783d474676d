/*
 * A service that binds through ServiceBinder, with onBind handing the binder a reference to this
 * instance. On API 26 and above, startForegroundIfNeeded moves it to the foreground with ongoing
 * notification id 1. onDestroy cancels that id, and onTaskRemoved stops the service when the app's
 * task is removed.
 */
package com.telnetia.app.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.util.NotificationHelper;
import app.util.PrefsStore;

import service.ServiceBinder;

public class SwipOutService extends Service {

    private final ServiceBinder binder = new ServiceBinder();

    /**
     * Below Android O this does nothing. When buildOngoingNotification returns null, neither start
     * call is made, so the service stays in the background.
     */
    public void startForegroundIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        Intent notIntent = new Intent(this, SwipOutService.class);
        Notification notification = NotificationHelper.buildOngoingNotification(getApplicationContext(), PrefsStore.getOngoingNotificationTitle(getApplicationContext()));
        if (notification != null) {
            startForegroundService(notIntent);
            startForeground(1, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        binder.setService(this);
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationHelper.cancelNotification(getApplicationContext(), 1);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

}
