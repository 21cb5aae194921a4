/*
 * Schedules a local notification 60 seconds ahead and checks it from end to end. First it checks
 * the alarm set in AlarmManager. Then the broadcast that alarm would send is delivered by hand to
 * a new LocalNotificationManager, and the test checks the notification it posts. A launcher
 * activity is registered, ActivityManager is initialized with the application and an activity is
 * started before scheduling, so the notification has an activity to open.
 */
package com.cydero.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cydero.platform.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {

    @Test
    public void scheduledNotificationSetsAnAlarmWhoseReceiverPostsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity that the notification opens.
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the activity and its MAIN/LAUNCHER filter, so a lookup of the app's launcher
        // finds it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        ActivityManager.getInstance().initialize(app);
        Robolectric.buildActivity(Activity.class).setup();

        // Read before scheduling. The trigger is expected 60 × 1000 = 60 000 ms later, within a
        // 1000 ms tolerance.
        long before = System.currentTimeMillis();
        LocalNotificationManager.scheduleNotification("Mini Golf", "Your turn", 60);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(before + 60_000, alarm.getTriggerAtMs(), 1_000);
        // The intent saved in the alarm's PendingIntent, which is what would be delivered when the
        // alarm fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        new LocalNotificationManager().onReceive(app, fired);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification is expected under id 1.
        Notification posted = shadowOf(nm).getNotification(1);
        assertEquals("Mini Golf", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your turn", posted.extras.getString(Notification.EXTRA_TEXT));
    }
}
