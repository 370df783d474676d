/*
 * Posts one update notification. Tapping it, or its first button, opens the download URL from a
 * V4, and its second button opens the link from Utils.telegram(). The constructor registers the
 * channel first, so on API 26+ the channel exists before showUpdateNotification posts to it.
 * Before each show, isNotificationVisible checks whether id 1001 is already active. The builder is
 * then chosen by SDK level, and on API 33+ the notification is posted only if the runtime
 * permission check passes.
 */
package com.braroRia.Update;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.braroRia.Utils;

public class UpdateNotificationHelper {

    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Used both to register the channel and to build on API 26+; the two must match, since Android
     * does not show a notification posted to an unregistered channel.
     */
    private static final String CHANNEL_ID = "update_notifications";
    private static final String CHANNEL_NAME = "تحديثات التطبيق";
    /**
     * Shared by notify, cancel and the visibility check, so a new post replaces the old one
     * instead of stacking, and an existing one can be detected.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String TELEGRAM_URL = Utils.telegram();

    public UpdateNotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();
    }

    /**
     * Example: if the notification from an earlier call is still showing, this returns before
     * building anything. After the user taps it (auto-cancel) or cancelNotification runs, the next
     * call posts again.
     */
    public void showUpdateNotification(V4 updateInfo) {
        // ✅ التحقق مما إذا كان الإشعار معروضاً بالفعل
        if (isNotificationVisible(context, NOTIFICATION_ID)) {
            Log.d("UpdateNotification", "Update notification already visible, skipping...");
            return;
        }

        String title = "تحديث جديد من متجر المثال";
        String message = String.format(
                "يمكنك الآن تحديث %s إلى الإصدار v%s من موقع متجر المثال",
                updateInfo.getAppName(),
                updateInfo.getVersionName()
        );

        int iconResId = getAppIcon();
        // Null when the package lookup fails; it is passed on as is and the notification then has
        // no large icon.
        Bitmap largeIcon = getAppIconAsBitmap(); // ✅ استخدام أيقونة التطبيق

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = buildNotificationOreo(title, message, iconResId, largeIcon, updateInfo);
        } else {
            notification = buildNotificationJellyBean(title, message, iconResId, largeIcon, updateInfo);
        }

        // ✅ التحقق من صلاحيات الإشعارات في Android 13+
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33+ the notification is dropped without any log or callback unless
            // POST_NOTIFICATIONS is granted.
            if (context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                if (notificationManager != null) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        } else {
            if (notificationManager != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification buildNotificationOreo(String title, String message,
                                               int iconResId, Bitmap largeIcon, V4 updateInfo) {
        // Guard required by @TargetApi; showUpdateNotification only calls this on API 26+.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        // The vibration pattern alternates off and on times in milliseconds: start at once, buzz
        // 500, pause 200, buzz 500. The content intent and the first action come from separate
        // calls, but with the same request code and URL they resolve to the same PendingIntent.
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconResId)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setVibrate(new long[]{0, 500, 200, 500})
                .setContentIntent(createUpdatePendingIntent(updateInfo.getDownloadUrl()));

        // أزرار الإجراءات
        builder.addAction(createAction("تحديث الآن 📥",
                createUpdatePendingIntent(updateInfo.getDownloadUrl())));

        // Request code 102 keeps this PendingIntent apart from the update intent's 100.
        builder.addAction(createAction("تليجرام",
                createTelegramPendingIntent()));

        return builder.build();
    }

    @SuppressWarnings("deprecation")
    private Notification buildNotificationJellyBean(String title, String message,
                                                    int iconResId, Bitmap largeIcon, V4 updateInfo) {
        // Used below API 26, where there are no channels; the deprecated int-icon addAction
        // overload adds text-only buttons.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(iconResId)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setVibrate(new long[]{0, 500, 200, 500})
                .setContentIntent(createUpdatePendingIntent(updateInfo.getDownloadUrl()));

        // استخدم BigTextStyle
        builder.setStyle(new Notification.BigTextStyle().bigText(message));

        // أزرار الإجراءات
        builder.addAction(0, "تحديث الآن 📥",
                createUpdatePendingIntent(updateInfo.getDownloadUrl()));

        builder.addAction(0, "تليجرام 💬",
                createTelegramPendingIntent());

        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Notification.Action createAction(String title, PendingIntent pendingIntent) {
        // Icon 0 gives a text-only button; only the API 26+ builder uses this.
        return new Notification.Action.Builder(0, title, pendingIntent).build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // IMPORTANCE_HIGH allows heads-up display. Registering an id that already exists does not
        // add a second channel, so each constructor call may run this again.
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription("إشعارات عند توفر تحديثات جديدة");
        channel.enableVibration(true);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    private PendingIntent createUpdatePendingIntent(String downloadUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(downloadUrl));
        // NEW_TASK is set because the activity is launched from the notification, outside any
        // existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // UPDATE_CURRENT reuses a matching PendingIntent with fresh extras; IMMUTABLE keeps the
        // receiving app from altering the intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        return PendingIntent.getActivity(context, 100, intent, flags);
    }

    private PendingIntent createTelegramPendingIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(Utils.telegram()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        return PendingIntent.getActivity(context, 102, intent, flags);
    }

    private int getAppIcon() {
        try {
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), 0);
            // Resource id of the manifest icon, used as the small status-bar icon; the system info
            // icon is the fallback if the package is not found.
            return appInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            return android.R.drawable.ic_dialog_info;
        }
    }

    // جلب أيقونة التطبيق كـ Bitmap
    private Bitmap getAppIconAsBitmap() {
        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(context.getPackageName());
            // A BitmapDrawable already holds a bitmap and is returned directly. Other drawables,
            // such as adaptive icons, are drawn onto a new ARGB_8888 bitmap at their intrinsic
            // size, with bounds set to fill the canvas.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            } else {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UpdateNotification", "Failed to get app icon as bitmap", e);
            return null;
        }
    }

    public void cancelNotification() {
        if (notificationManager != null) {
            // After this, isNotificationVisible reports false for the id, so
            // showUpdateNotification can post again.
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }
    /**
     * Scans this app's active notifications for the id. A null context, a null manager or any
     * exception returns false, so the caller posts rather than skips.
     */
    public static boolean isNotificationVisible(Context context, int notificationId) {
        if (context == null) return false;

        try {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager == null) return false;

            // getActiveNotifications lists only this app's notifications and needs API 23.
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                if (notification.getId() == notificationId) {
                    Log.d("NotificationUtils", "Notification " + notificationId + " is already visible");
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e("NotificationUtils", "Error checking notification visibility", e);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private Notification buildNotificationLegacy(String title, String message,
                                                 int iconResId, V4 updateInfo) {
        // إشعار بسيط بدون Builder
        Notification notification = new Notification();
        // Bare notification set up through public fields. FLAG_AUTO_CANCEL is OR-ed in so any
        // existing flags are kept and the notification clears when tapped.
        notification.icon = iconResId;
        notification.tickerText = title; // نص مختصر يظهر في شريط الحالة
        notification.when = System.currentTimeMillis();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = new long[]{0, 500, 200, 500};

        return notification;
    }
}
