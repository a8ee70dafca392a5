/*
 * Drives the notification helper's static entry points under Robolectric and checks what Android
 * recorded, using the shadow notification and alarm managers captured before each test. startUnity
 * must run first: it creates the launcher activity, which sets UnityPlayer.currentActivity, and
 * the test's own context comes from that field. A scheduled notification is checked twice. First
 * it is checked as a pending alarm. Then, after the alarm is fired and the main looper is drained,
 * it is checked as a posted notification. Unscheduling is checked for which alarms remain and for
 * whether shown notifications are cleared.
 */
package com.zenvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsAndroidHelperTest {
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void startUnity() {
        // setup() takes the activity through onCreate, which assigns UnityPlayer.currentActivity.
        // Without it, the next line would dereference null.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        // These shadows record each notification posted to, and each alarm set on, these managers,
        // so later assertions read them instead of querying the system.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void createChannelNamesTheDefaultChannel() {
        LocalNotificationsAndroidHelper.CreateChannel("Rewards", "Daily rewards");

        NotificationManager manager = UnityPlayer.currentActivity.getSystemService(NotificationManager.class);
        // The test expects CreateChannel to use the fixed channel id "default". getName returns a
        // CharSequence, so toString is needed for the string comparison.
        assertEquals("Rewards", manager.getNotificationChannel("default").getName().toString());
        assertEquals("Daily rewards", manager.getNotificationChannel("default").getDescription());
    }

    @Test
    public void sendTestNotificationPostsItWithIconsAndLauncherIntent() {
        LocalNotificationsAndroidHelper.SendTestNotification();

        // The test expects SendTestNotification to post under id 99. The same id is counted as a
        // shown notification in the unschedule tests below.
        Notification notification = notifications.getNotification(99);
        assertEquals("Test Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Test Text", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default", notification.getChannelId());
        assertEquals(R.drawable.notification_small_icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // flags packs several bits, so FLAG_AUTO_CANCEL is isolated with a mask rather than
        // compared directly.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The PendingIntent's shadow keeps the Intent it was built from, which is how its
        // component and flags become readable.
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        // Exact equality means the launch intent must carry NEW_TASK and CLEAR_TASK together and
        // no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, launch.getFlags());
    }

    @Test
    public void scheduledAlarmPostsTheNotificationWhenItFires() {
        // A fixed epoch time in milliseconds is passed. The assertion below expects it to reach
        // the alarm unchanged and as RTC_WAKEUP.
        LocalNotificationsAndroidHelper.ScheduleNotification(7, "Chest", "Your chest is ready", 1_900_000_000_000L);

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(1_900_000_000_000L, alarm.getTriggerAtMs());
        // Scheduling alone must post nothing; the notification should appear only once the alarm
        // fires.
        assertEquals(0, notifications.size());

        alarms.fireAlarm(alarm);
        // fireAlarm sends the alarm's PendingIntent. Idling the main looper runs the work queued
        // by that send before the notification is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = notifications.getNotification(7);
        assertEquals("Chest", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void reschedulingAnIdReplacesItsAlarm() {
        LocalNotificationsAndroidHelper.ScheduleNotification(7, "Old", "old", 1_900_000_000_000L);
        // The same id 7 is scheduled again, 500,000 ms later. The test expects one alarm, not two,
        // holding the later time and the new title.
        LocalNotificationsAndroidHelper.ScheduleNotification(7, "New", "new", 1_900_000_500_000L);

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(1_900_000_500_000L, scheduled.get(0).getTriggerAtMs());
        // "notification_title" is the extra key the test expects the alarm's intent to carry the
        // title under.
        assertEquals("New", shadowOf(scheduled.get(0).operation).getSavedIntent()
                .getStringExtra("notification_title"));
    }

    @Test
    public void unscheduleCancelsOnlyTheGivenIdsAndClearsShownNotifications() {
        LocalNotificationsAndroidHelper.ScheduleNotification(1, "a", "a", 1_900_000_000_000L);
        LocalNotificationsAndroidHelper.ScheduleNotification(2, "b", "b", 1_900_000_100_000L);
        LocalNotificationsAndroidHelper.ScheduleNotification(3, "c", "c", 1_900_000_200_000L);
        // This sets up three alarms 100,000 ms apart plus one shown notification (id 99), which is
        // not among the ids unscheduled next.
        LocalNotificationsAndroidHelper.SendTestNotification();

        LocalNotificationsAndroidHelper.UnscheduleNotifications(new int[] {1, 3});

        assertEquals(0, notifications.size());
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Only id 2's alarm, at 1_900_000_100_000, should survive. The shown notification count
        // should also fall to 0 even though 99 was never listed.
        assertEquals(1_900_000_100_000L, scheduled.get(0).getTriggerAtMs());
    }

    @Test
    public void nullIdsThrowBeforeAnythingIsCancelled() {
        LocalNotificationsAndroidHelper.ScheduleNotification(1, "a", "a", 1_900_000_000_000L);
        LocalNotificationsAndroidHelper.SendTestNotification();

        try {
            LocalNotificationsAndroidHelper.UnscheduleNotifications(null);
            // fail() is reached only if no exception was thrown; the expected NullPointerException
            // is swallowed.
            fail();
        } catch (NullPointerException expected) {
        }
        // Both counts staying at 1 shows the exception came before any alarm was cancelled or any
        // notification cleared.
        assertEquals(1, notifications.size());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
