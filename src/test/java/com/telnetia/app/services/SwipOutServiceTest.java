/*
 * Robolectric test that builds SwipOutService, binds it and, through the binder, asks it to go
 * foreground, then checks that a foreground notification was posted and that the service was
 * started. It then creates a LiveActivity and passes ActionReceiver an intent with notificationId
 * 1. It expects three results: the service is stopped, notification 1 is removed and the activity
 * is finishing.
 */
package com.telnetia.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telnetia.app.activities.LiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.PrefsStore;
import service.ServiceBinder;

/** Playing on after leaving the player: the ongoing notification, and its Stop action. */
@RunWith(RobolectricTestRunner.class)
public class SwipOutServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theBoundServiceShowsTheOngoingNotificationAndStopEndsIt() {
        // The title is saved before the service is created, so it is already in preferences when
        // the notification is built.
        PrefsStore.saveOngoingNotificationTitle(context, "News One");
        SwipOutService service = Robolectric.buildService(SwipOutService.class).create().get();
        ServiceBinder binder = (ServiceBinder) service.onBind(new Intent(context, SwipOutService.class));
        binder.getService().startForegroundIfNeeded();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Robolectric's buildService records no start of its own, so this started intent can only
        // come from the service's code running startForegroundIfNeeded.
        assertEquals(SwipOutService.class.getName(), shadowOf((android.app.Application) context).getNextStartedService().getComponent().getClassName());

        // The activity has to exist before the Stop action is sent, so that the last assertion can
        // see the action finish it.
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).create().get();
        new ActionReceiver().onReceive(context, new Intent().putExtra("notificationId", 1));
        assertEquals(SwipOutService.class.getName(), shadowOf((android.app.Application) context).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        assertEquals(true, live.isFinishing());
    }
}
