/*
 * Schedules three local reminders through LocalNotificationController, fires the alarm each one
 * sets, and checks the notification it posts. setUp starts the app against the local server,
 * supplies settings for two reminder types and clears the LimitedEvent counts. The test then polls
 * until the controller sees those settings. For each reminder, the alarm's trigger time must match
 * the configured initial time. Sending the alarm's PendingIntent and idling the main looper must
 * then post a notification, tagged with the reminder's name, whose text and launch intent are
 * checked.
 */
package com.renvifen.core.modules.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.renvifen.core.Application;
import com.renvifen.core.modules.home.EntryActivity;
import com.renvifen.core.modules.notification.model.LocalNotificationType;
import com.renvifen.core.modules.notification.model.ScheduledNotification;
import com.renvifen.core.util.LimitedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import standin.server.GameServer;

/** Local reminders: scheduled, their alarm fires, LocalNotificationReceiver posts a notification opening the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LocalReminderTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        // The daily bonus reminder is configured in the resources; these two only by the server.
        String config = "{\"InitialTime\":\"01:00:00\",\"RepeatDuration\":\"1.00:00:00\",\"RepeatCount\":1,"
                + "\"AndroidAlertTitle\":\"Mini Golf\",\"AndroidAlertBody\":\"Come back: %s\"}";
        com.renvifen.core.AdsAnalyticsStart.start(server); // waits while another run on this machine holds the port
        com.renvifen.core.Social.settings(server, "local_notification_configurations.currency_recharge", String.format(config, "balls recharged"),
                "local_notification_configurations.single_player_nudge", String.format(config, "next hole"));
        LimitedEvent.resetAll(false); // no reminder counted yet: the storage outlives a test in this JVM
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachReminderFiresItsAlarmAndOpensTheLauncher() throws Exception {
        LocalNotificationController controller = new LocalNotificationController();
        // The application loads the server's settings shortly after it starts.
        for (int i = 0; i < 60 && controller.getConfiguration(LocalNotificationType.SinglePlayerNudge) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AlarmManager alarms = (AlarmManager) Application.getContext().getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row pairs a reminder's name with the text it must show. The name is used both to
        // find its type and as the notification's tag. Only the first row's text comes from
        // resources.
        String[][] expected = {{"retention_bonus", "Your daily bonus is ready!"},
                {"currency_recharge", "Come back: balls recharged"}, {"single_player_nudge", "Come back: next hole"}};
        for (String[] reminder : expected) {
            LocalNotificationType type = LocalNotificationType.fromName(reminder[0]);
            controller.schedule(new ScheduledNotification(reminder[0], controller.getConfiguration(type)));
            // getNextScheduledAlarm takes an alarm off the shadow's list, so each round reads the
            // alarm its own schedule call set.
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            // The trigger must fall at elapsedRealtime plus the initial time, e.g. 01:00:00 gives
            // now + 3,600,000 ms. The 1,000 ms tolerance covers the time spent scheduling.
            assertEquals(SystemClock.elapsedRealtime() + controller.getConfiguration(type).getInitialTime().getDurationInMs(),
                    alarm.getTriggerAtMs(), 1_000);

            alarm.operation.send(); // the alarm goes off
            // Idling lets the broadcast reach its receiver, and its work finish, before the
            // notification is looked up.
            shadowOf(Looper.getMainLooper()).idle();

            // The notification is looked up by tag (the reminder's name) and id 0.
            Notification posted = shadowOf(nm).getNotification(reminder[0], 0);
            assertNotNull(reminder[0], posted);
            assertEquals(reminder[1], posted.extras.getString(Notification.EXTRA_TEXT));
            // The saved intent behind the content intent must open EntryActivity.
            assertEquals(EntryActivity.class.getName(),
                    shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
