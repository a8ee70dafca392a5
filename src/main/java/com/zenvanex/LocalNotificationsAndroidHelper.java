/*
 * Static entry points for Unity that log their arguments under the "Notifications" tag and forward
 * to MMNotificationManager. Each passes the application context of Unity's current activity, so
 * that activity must be set before any call.
 */
package com.zenvanex;

import android.util.Log;

import com.zenvanex.notifications.MMNotificationManager;
import com.unity3d.player.UnityPlayer;

public class LocalNotificationsAndroidHelper {
    public static void CreateChannel(String id, String description) {
        Log.v("Notifications", "CreateChannel " + id + " " + description);
        // The id argument becomes the channel's visible name; the channel's own id is always the
        // fixed CHANNEL_ID.
        MMNotificationManager.CreateChannel(UnityPlayer.currentActivity.getApplicationContext(), id, description);
    }

    public static void UnscheduleNotifications(int[] ids) {
        Log.v("Notifications", "Unschedule " + ids.length);

        MMNotificationManager.CancelNotifications(UnityPlayer.currentActivity.getApplicationContext(), ids);
    }

    public static void ScheduleNotification(int id, String title, String text, long dateTime) {
        Log.v("Notifications", "Schedule " + id + " " + title + " " + text + " " + dateTime);

        MMNotificationManager.ScheduleNotification(UnityPlayer.currentActivity.getApplicationContext(), id, title, text, dateTime);
    }

    public static void SendTestNotification() {
        Log.v("Notifications", "Send Test");

        // Uses id 99, so it replaces any shown notification that has id 99, including a scheduled
        // one.
        MMNotificationManager.SendNotification(UnityPlayer.currentActivity.getApplicationContext(), 99, "Test Title", "Test Text");
    }
}
