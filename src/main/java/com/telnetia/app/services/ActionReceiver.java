/*
 * Cancels the notification whose id comes in the intent's "notificationId" extra, defaulting to 1.
 * If a LiveActivity instance exists, it also uses that activity to stop SwipOutService and close
 * every activity in its task affinity.
 */
package com.telnetia.app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.telnetia.app.activities.LiveActivity;

import app.log.AppLog;

public class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLog.info("Nora_test: ActionReceiver: 2");
        // Dismiss the notification and close the app
        if (intent != null) {
            // The default of 1 matches the id SwipOutService uses for its ongoing notification, so
            // an intent without the extra still cancels that one.
            int NotificationId = intent.getIntExtra("notificationId", 1);

            NotificationManagerCompat.from(context).cancel(NotificationId);

            if (LiveActivity.getInstance() != null) {
                // Any Throwable here is only logged, so a failure leaves the app open after the
                // notification is gone.
                try {
                    LiveActivity.getInstance().stopService(new Intent(context, SwipOutService.class));
                    LiveActivity.getInstance().finishAffinity();
                } catch (Throwable th) {
                    AppLog.info("Nora_test: ActionReceiver: error = %s", th.getMessage());
                }
            }
        }
    }
}
