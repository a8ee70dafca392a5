/*
 * Posts notifications on one fixed channel and schedules them as AlarmManager broadcasts to
 * MMNotificationPublisher, which calls SendNotification when the alarm fires. Each scheduled alarm
 * uses the notification id as its PendingIntent request code. That is what lets
 * CancelNotifications rebuild matching intents and cancel them. Intent extras carry the id, title
 * and text across the alarm.
 */
package com.zenvanex.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvanex.R;

public class MMNotificationManager {

    /**
     * Shared by channel creation and every notification builder. On API 26 and later,
     * notifications are shown only after a channel with this id has been created.
     */
    static String CHANNEL_ID = "default";

    public static void CreateChannel(Context context, String channelName, String description) {
        // Channels exist only from API 26; earlier versions need none, so nothing is created
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
        mChannel.setDescription(description);

        // Creating a channel whose id already exists updates its name and description but keeps
        // the importance set at first creation.
        mNotificationManager.createNotificationChannel(mChannel);
    }

    public static void SendNotification(Context context, int id, String title, String text) {
        Log.v("Notifications", "Notification: Send " + id + " " + title + " " + text);


        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Tapping the notification starts the app's launcher activity in a cleared task, so the
        // app opens at its launch screen rather than resuming an earlier stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 is shared by all content intents; FLAG_UPDATE_CURRENT reuses the same
        // PendingIntent for each.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        String largeIconName = "notification_large_icon";
        // The large icon is looked up by name at run time. getIdentifier returns 0 when no such
        // drawable exists, and the icon is then skipped.
        int resId = context.getResources().getIdentifier(largeIconName, "drawable", context.getPackageName());
        if (resId != 0)
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), resId));
        builder.setSmallIcon(R.drawable.notification_small_icon);

        NotificationManager notification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification.
        notification.notify(id, builder.build());
    }

    public static void ScheduleNotification(Context context, int id, String title, String text, long timestamp) {
        Intent notificationIntent = new Intent(context, MMNotificationPublisher.class);
        notificationIntent.putExtra(MMNotificationPublisher.NOTIFICATION_ID, id);
        notificationIntent.putExtra(MMNotificationPublisher.NOTIFICATION_TITLE, title);
        notificationIntent.putExtra(MMNotificationPublisher.NOTIFICATION_TEXT, text);

        // Using the id as request code keeps alarms for different ids apart. Scheduling the same
        // id again matches the same PendingIntent, updates its extras and replaces the earlier
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The timestamp is wall-clock milliseconds since the epoch, and RTC_WAKEUP wakes the
        // device when that time is reached.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
    }

    public static void CancelNotifications(Context context, int[] ids) {
        NotificationManager notification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification the app is currently showing, not only those in
        // ids; the loop below cancels the pending alarms.
        notification.cancelAll();

        Intent notificationIntent = new Intent(context, MMNotificationPublisher.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for (int i = 0; i < ids.length; i++) {
            // This intent has no extras, but PendingIntent matching ignores extras. The same
            // component plus request code ids[i] therefore finds the alarm set by
            // ScheduleNotification.
            PendingIntent intent = PendingIntent.getBroadcast(context, ids[i], notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(intent);
        }
    }

}
