/*
 * Builds and posts the app's notifications: chat messages, links, live streams, tabs and the
 * ongoing player notification. Every builder first creates one high-importance channel whose id is
 * the app name string, and the builders use that same id. Each notification opens a PendingIntent
 * made here; the intents that carry extras get random request codes so that they do not reuse each
 * other's PendingIntent. The ongoing notification is returned for the caller to post instead of
 * being shown here.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.activities.StartActivity;
import com.telnetia.app.services.ActionReceiver;
import com.telnetia.app.R;

import app.chat.prefs.ImageUtils;
import files.FileNameUtils;
import app.log.AppLog;

import java.util.Date;
import java.util.Random;

public class NotificationHelper {
    /**
     * One shared generator supplies random notification ids and PendingIntent request codes.
     */
    private static final Random random = new Random();

    public static void cancelAllNotifications(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }

    public static void cancelTaggedNotification(Context context, String notificationTag, int notificationId) {
        NotificationManagerCompat.from(context).cancel(notificationTag, notificationId);
    }

    /**
     * Does nothing before API 26. Creating a channel whose id already exists does not change the
     * importance the user left it with, so calling this before every notification is harmless.
     */
    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(description, name, importance);
            channel.setDescription(description);
            channel.enableVibration(true);
            channel.enableLights(true);
            // register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Uses the fixed id 5 with the title as tag, so a new message with the same title replaces the
     * earlier one. setOnlyAlertOnce keeps that update from sounding again while the old one is
     * still shown.
     */
    public static void showMessageNotification(Context context, String title, String text, Date notificationTime, String fromUser, String alertType, String showTime) {
        createChannel(context);
        int notificationId = 5;
        // build notification
        // the goal here is to set the user image on notification
        Bitmap bitmapUri = ImageUtils.loadCircularBitmap(context, FileNameUtils.fromUrl(fromUser), "jpg", R.drawable.ic_account_default);
        // get default ring tone
        Uri ringTone;
        ringTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The priority value matters only below API 26; on newer versions the channel's high
        // importance decides how the notification is shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bitmapUri)
                .setContentTitle(title)
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setWhen(notificationTime.getTime())
                .setContentIntent(createStartIntent(context, alertType))
                .setSound(ringTone)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setChannelId(context.getString(R.string.app_name));
        NotificationManagerCompat.from(context).notify(title, notificationId, notificationBuilder.build());
    }

    /**
     * A random id lets each link notification stack next to the others instead of replacing them.
     */
    public static void showLinkNotification(Context context, String text, String url) {
        createChannel(context);
        // get default ring tone
        Uri ringTone;
        ringTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // build notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(createUrlIntent(context, url))
                .setSound(ringTone)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setChannelId(context.getString(R.string.app_name));
        // show notification
        NotificationManagerCompat.from(context).notify(random.nextInt(), notificationBuilder.build());
    }

    public static void showLiveNotification(Context context, String text, String liveModel) {
        createChannel(context);
        // get default ring tone
        Uri ringTone;
        ringTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // build notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(createLiveIntent(context, liveModel))
                .setSound(ringTone)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setChannelId(context.getString(R.string.app_name));
        // show notification
        NotificationManagerCompat.from(context).notify(random.nextInt(), notificationBuilder.build());
    }

    public static void showTabNotification(Context context, String text, String tab) {
        createChannel(context);
        // get default ring tone
        Uri ringTone;
        ringTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // build notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(createTabIntent(context, tab))
                .setSound(ringTone)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setChannelId(context.getString(R.string.app_name));
        // show notification
        NotificationManagerCompat.from(context).notify(random.nextInt(), notificationBuilder.build());
    }

    /**
     * Builds a non-dismissible notification with a stop action. It does not post it, and any
     * failure gives null, which callers must handle.
     */
    public static Notification buildOngoingNotification(Context context, String contentText) {
        try {
            createChannel(context);
            // build
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(contentText)
                    .setContentIntent(createLiveActivityIntent(context))
                    .setOngoing(true)
                    .addAction(R.drawable.ic_stop_circle_outline_black_24dp, context.getString(R.string.message_stop), createStopIntent(context))
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setChannelId(context.getString(R.string.app_name));
            return notificationBuilder.build();
        } catch (Throwable e) {
            AppLog.info("dev_test: displayOngoingNotification: error = %s", e.getMessage());
            return null;
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK restarts the start activity in a fresh task, which then receives
     * the alert type under the "message" extra.
     */
    private static PendingIntent createStartIntent(Context context, String alertType) {
        Intent resultIntent = new Intent(context, StartActivity.class);
        resultIntent.putExtra("message", alertType);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int mFlags = PendingIntent.FLAG_IMMUTABLE;
        // PendingIntents match on the intent while ignoring extras, so a random request code keeps
        // one notification's extras from overwriting another's.
        return PendingIntent.getActivity(context, random.nextInt(), resultIntent, mFlags);
    }

    /**
     * Opens the URL with a view intent. When the URL contains one of the two hosts checked below
     * and that host's app is installed, the intent is pinned to that app; otherwise the system
     * resolves it.
     */
    private static PendingIntent createUrlIntent(Context context, String url) {
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        resultIntent.setData(Uri.parse(url));
        if (url.contains("instagram.com") && NavigationHelper.isPackageInstalled(context, "com.instagram.android")) {
            resultIntent.setPackage("com.instagram.android");
        } else if (url.contains("youtube.com") && NavigationHelper.isPackageInstalled(context, "com.google.android.youtube")) {
            resultIntent.setPackage("com.google.android.youtube");
        }
        int mFlags = PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, random.nextInt(), resultIntent, mFlags);
    }

    /**
     * The live model arrives as a string and is handed to the start activity unchanged under the
     * "LIVE_MODEL" extra.
     */
    private static PendingIntent createLiveIntent(Context context, String liveModel) {
        Intent resultIntent = new Intent(context, StartActivity.class);
        resultIntent.putExtra("LIVE_MODEL", liveModel);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int mFlags = PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, random.nextInt(), resultIntent, mFlags);
    }

    /**
     * The tab name is passed under the "tab" extra for the start activity to read.
     */
    private static PendingIntent createTabIntent(Context context, String tab) {
        Intent resultIntent = new Intent(context, StartActivity.class);
        resultIntent.putExtra("tab", tab);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int mFlags = PendingIntent.FLAG_IMMUTABLE;
        AppLog.info("Dev_test: normal: tab: %s", resultIntent.getStringExtra("tab"));
        return PendingIntent.getActivity(context, random.nextInt(), resultIntent, mFlags);
    }

    /**
     * Request code 0 and no extras, so each call yields the same PendingIntent; it brings the live
     * activity forward without clearing its task.
     */
    private static PendingIntent createLiveActivityIntent(Context context) {
        Intent resultIntent = new Intent(context, LiveActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int mFlags = PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, 0, resultIntent, mFlags);
    }

    /**
     * The broadcast carries notificationId 1 to the action receiver, and FLAG_UPDATE_CURRENT
     * refreshes the extras on the one shared PendingIntent.
     */
    private static PendingIntent createStopIntent(Context context) {
        Intent resultIntent = new Intent(context, ActionReceiver.class);
        resultIntent.putExtra("notificationId", 1);
        return PendingIntent.getBroadcast(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
