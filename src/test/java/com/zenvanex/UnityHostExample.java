/*
 * Runs one sequence through both helpers and prints what the shadows hold instead of asserting.
 * The sequence creates a channel, posts the test notification, schedules an alarm an hour ahead
 * and fires it, schedules and unschedules a second id, then shares with no patterns. The activity
 * has to be built first, since addShareApp and the helpers depend on UnityPlayer.currentActivity
 * being set.
 */
package com.zenvanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Plays Unity's part: starts the launcher activity, then calls the plug-in's static methods as
 * Unity's C# does, printing what Android holds after each call.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // This must follow the activity build, because addShareApp reads
        // UnityPlayer.currentActivity.
        SharingAndroidHelperTest.addShareApp("com.example.gallery", "com.example.gallery.Share", "Gallery");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        LocalNotificationsAndroidHelper.CreateChannel("Game news", "News from the game");
        System.out.println("channel: " + manager.getNotificationChannel("default").getName());

        LocalNotificationsAndroidHelper.SendTestNotification();
        print(notifications.getNotification(99));

        // 3_600_000 ms is 60 × 60 × 1000, one hour after the current wall-clock time.
        long inAnHour = System.currentTimeMillis() + 3_600_000L;
        LocalNotificationsAndroidHelper.ScheduleNotification(5, "Energy", "Your energy is full", inAnHour);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        System.out.println("alarm: at " + alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        // As in the helper test, the main looper is idled so the fired alarm's work runs before id
        // 5 is read.
        shadowOf(Looper.getMainLooper()).idle();
        print(notifications.getNotification(5));

        LocalNotificationsAndroidHelper.ScheduleNotification(6, "Chest", "Your chest is ready", inAnHour);
        LocalNotificationsAndroidHelper.UnscheduleNotifications(new int[] {6});
        // The helper test expects unscheduling to clear shown notifications as well as the listed
        // alarms, so both printed counts reflect that call.
        System.out.println("unscheduled: " + alarms.getScheduledAlarms().size() + " alarms, "
                + notifications.size() + " notifications shown");

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        // An empty pattern array means no app can match, so the single registered app becomes the
        // chooser target.
        SharingAndroidHelper.OpenChooser("Share your score", "I scored 120!", png, new String[0]);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        System.out.println("chooser: " + chooser.getStringExtra(Intent.EXTRA_TITLE) + " -> "
                + target.getComponent().flattenToShortString() + ", text " + target.getStringExtra(Intent.EXTRA_TEXT)
                + ", stream " + target.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    /**
     * Title and text are read from the notification's extras, where the tests expect them to be
     * stored.
     */
    private static void print(Notification notification) {
        System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
