/* Stand-in for the JPush Android client (not served). Stand-in only: there is no such class in JPush; it plays the part of
 * the client's push service, which hands each arriving push to the app. */
package cn.jpush.android.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Delivers a push as the real client does: a notification push is shown and broadcast as
 * ACTION_NOTIFICATION_RECEIVED, and tapping it broadcasts ACTION_NOTIFICATION_OPENED; a custom
 * message is broadcast as ACTION_MESSAGE_RECEIVED. The broadcasts go to the app's own package.
 * Nothing is delivered before JPushInterface.init or after stopPush.
 */
public final class PushDelivery {

    private static final String CHANNEL_ID = "jpush_default";
    private static int nextId = 1;

    private PushDelivery() {
    }

    /** extrasJson: the push's extra fields as a JSON object string, or null. */
    public static void deliverNotification(Context context, String title, String alert, String extrasJson) {
        if (!JPushInterface.isReceiving(context)) {
            JPushInterface.log("push dropped: not receiving");
            return;
        }
        int id;
        synchronized (PushDelivery.class) {
            id = nextId++;
        }
        Intent opened = broadcast(context, JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, alert)
                .putExtra(JPushInterface.EXTRA_EXTRA, extrasJson);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened, flags);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            int icon = context.getApplicationInfo().icon;
            manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                    .setContentTitle(title)
                    .setContentText(alert)
                    .setAutoCancel(true)
                    .setContentIntent(tap)
                    .build());
        }

        context.sendBroadcast(broadcast(context, JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, alert)
                .putExtra(JPushInterface.EXTRA_EXTRA, extrasJson));
    }

    /** A custom message: handed to the app only, nothing is shown. */
    public static void deliverMessage(Context context, String title, String message, String extrasJson) {
        if (!JPushInterface.isReceiving(context)) {
            JPushInterface.log("message dropped: not receiving");
            return;
        }
        context.sendBroadcast(broadcast(context, JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, title)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_EXTRA, extrasJson));
    }

    private static Intent broadcast(Context context, String action) {
        return new Intent(action).setPackage(context.getPackageName());
    }
}
