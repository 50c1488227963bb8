/*
 * Posts one download-progress notification under a fixed id, so each update call replaces the
 * previous one instead of adding another. The constructor creates the low-importance channel on
 * Android O and later. update builds on that channel there and uses the legacy builder on older
 * versions.
 */
package com.fenterex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** The update's one progress notification; with an intent, a tap on it runs that intent. */
public class NotificationHelper {
    private static final int ID = 1001;
    private static final String CHANNEL = "ls_update";
    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only refreshes its name, so constructing
            // several helpers adds nothing more.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, ResourceHelper.getString(context, "ls_update_channel"), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void update(String title, String text, int progress, Intent intent) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        // progress is out of 100. setOnlyAlertOnce keeps the repeated updates from alerting again.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .setProgress(100, progress, false)
                .setOnlyAlertOnce(true);
        if (intent != null) {
            // FLAG_IMMUTABLE is added only from Android M. FLAG_UPDATE_CURRENT gives the earlier
            // pending intent with request code 0 this intent's extras.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            // Auto-cancel removes the notification once it is tapped.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags)).setAutoCancel(true);
        }
        manager.notify(ID, builder.build());
    }
}
