/*
 * Receives the alarm broadcasts set by MMNotificationManager.ScheduleNotification and posts the
 * notification they describe, using their id, title and text extras.
 */
package com.zenvanex.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MMNotificationPublisher extends BroadcastReceiver {
    public static String NOTIFICATION_ID = "notification_id";
    public static String NOTIFICATION_TEXT = "notification_text";
    public static String NOTIFICATION_TITLE = "notification_title";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra falls back to 0.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        String title = intent.getStringExtra(NOTIFICATION_TITLE);
        String text = intent.getStringExtra(NOTIFICATION_TEXT);

        MMNotificationManager.SendNotification(context, id, title, text);
    }
}
