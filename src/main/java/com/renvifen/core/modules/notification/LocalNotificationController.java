/*
 * Shows, dismisses and schedules app-local notifications whose title, body and timing come from
 * named configurations read from Settings. A scheduled alarm sends a broadcast to
 * LocalNotificationReceiver. onReceive checks the action and the name extra, reloads the
 * configuration, shows the notification and calls schedule again, so each delivery books the next
 * one until the count kept in LimitedEvent reaches the repeat limit. Shown notifications are
 * tagged with their name, and alarms are keyed by a URI built from the same name. The name
 * therefore ties showing, dismissing, scheduling and cancelling together.
 */
package com.renvifen.core.modules.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.notification.model.LocalNotificationConfigDto;
import com.renvifen.core.modules.notification.model.LocalNotificationType;
import com.renvifen.core.modules.notification.model.ScheduledNotification;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.StringProcessor;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.config.Settings;

import java.util.Calendar;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class LocalNotificationController {
   public static final String NOTIFICATION_NAME = "notification_name";
   public static final String SINGLE_PLAYER_NUDGE = "com.renvifen.core.modules.notifications.SINGLE_PLAYER_NUDGE";
   public static final String SINGLE_PLAYER_REENGAGE = "com.renvifen.core.modules.notifications.SINGLE_PLAYER_REENGAGE";
   /**
    * Namespace passed to LimitedEvent for the per-name counts that schedule reads and clearCount
    * resets.
    */
   public static final String EVENT_STORE = "notifications";
   private static final String TAG = LocalNotificationController.class.getCanonicalName();
   LocalNotificationProcessor localNotificationProcessor = Application.getInstance().getLocalNotificationProcessor();

   @Nullable
   public LocalNotificationConfigDto getConfiguration(LocalNotificationType type) {
      return getConfiguration(type.toString());
   }

   @Nullable
   public LocalNotificationConfigDto getConfiguration(String notificationName) {
      try {
         // A missing entry, one whose isValid check fails, or any exception while reading all
         // yield null, so callers must handle null rather than catch.
         LocalNotificationConfigDto config = Settings.getMutableNamespacedObject("local_notification_configurations", notificationName, LocalNotificationConfigDto.class);
         if (config == null || !config.isValid()) {
            Timber.e("Local notification configuration null or invalid");
            return null;
         }
         return config;
      } catch (Exception e) {
         Timber.e(e, "Failed to load local notification configuration");
         return null;
      }
   }

   private void showNotification(Context context, ScheduledNotification notification) {
      StringProcessor Processor = Application.getInstance().getStringProcessor();
      String tickerText = Processor.process(notification.getConfiguration().getAndroidAlertTitle() + " " + notification.getConfiguration().getAndroidAlertBody());
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setTicker(tickerText)
            .setContentText(Processor.process(notification.getConfiguration().getAndroidAlertBody()))
            .setContentTitle(Processor.process(notification.getConfiguration().getAndroidAlertTitle()))
            .setSmallIcon(R.drawable.notification_icon);

      setSound(builder);
      // Sound is applied before the processor runs, and the builder the processor returns, not the
      // original one, is the one that gets posted.
      NotificationCompat.Builder processingBuilder = Application.getInstance().getLocalNotificationProcessor().process(builder, notification);
      NotificationManager notificationManager =
            (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
      // The tag is the notification name and the id is always 0, so showing the same name again
      // replaces the earlier notification, and dismiss must use the same tag and id.
      notificationManager.notify(notification.getName(), 0, processingBuilder.build());
      Application.getAnalytics().log(Analytics.ShowedLocalNotification);
   }

   public void dismiss(Context context, LocalNotificationType notificationType) {
      NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Cancels only a notification whose tag is this type's string, which matches what
      // showNotification posted when the notification name equals type.toString().
      mNotificationManager.cancel(notificationType.toString(), 0);
   }

   private void setSound(NotificationCompat.Builder builder) {
      // Sound is on when the preference has never been set, and quiet hours suppress only the
      // sound, leaving the rest of the notification unchanged.
      if (Preferences.getBoolean("notificationSoundsPref", true) && !isQuietHours()) {
         Uri sound = Uri.parse(
               "android.resource://" + Application.getContext().getPackageName() + "/" + R.raw.notification);
         builder.setSound(sound, AudioManager.STREAM_NOTIFICATION);
      }
   }

   private boolean isQuietHours() {
      int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      // Quiet hours run from 23:00 through 07:59 local time: hour 7 returns true, hour 8 false,
      // hour 22 false and hour 23 true.
      return hours < 8 || hours >= 23;
   }

   public void unschedule(ScheduledNotification notification) {
      AlarmManager am = (AlarmManager) Application.getContext().getSystemService(Context.ALARM_SERVICE);
      // Rebuilding the intent with the same component, action and data gives an equal
      // PendingIntent, which is what lets AlarmManager find and cancel the alarm that schedule
      // set.
      PendingIntent pi = getPendingIntentForAlarm(notification);
      am.cancel(pi);
      // Resetting the count means the next schedule call starts again from the initial delay.
      clearCount(notification);
   }

   public void clearCount(ScheduledNotification notification) {
      LimitedEvent.reset(EVENT_STORE, notification.getName());
   }

   public void schedule(ScheduledNotification notification) {
      AlarmManager am = (AlarmManager) Application.getContext().getSystemService(Context.ALARM_SERVICE);
      PendingIntent pi = getPendingIntentForAlarm(notification);
      // The count picks the delay. With a repeat count of 3, a count of 0 takes the initial delay,
      // 1 or 2 takes the repeat delay, and 3 or more sets no alarm and records nothing.
      int count = LimitedEvent.getCount(EVENT_STORE, notification.getName());
      if (count == 0) {
         // ELAPSED_REALTIME counts from boot and does not wake the device, so a due alarm is
         // delivered once the device is awake. Setting an alarm with an equal PendingIntent
         // replaces any pending one for this name.
         am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + notification.getConfiguration()
               .getInitialTime().getDurationInMs(), pi);
      } else if (count < notification.getConfiguration().getRepeatCount()) {
         am.set(AlarmManager.ELAPSED_REALTIME,
               SystemClock.elapsedRealtime() + notification.getConfiguration().getRepeatDuration().getDurationInMs(),
               pi);
      } else {
         // Repeat limit reached; nothing more to schedule
         return;
      }
      // The occurrence is recorded only after an alarm was actually set.
      LimitedEvent.occur(EVENT_STORE, notification.getName());
   }

   private PendingIntent getPendingIntentForAlarm(ScheduledNotification notification) {
      Intent intent = new Intent(Application.getContext(), LocalNotificationReceiver.class);
      intent.setAction("com.renvifen.core.modules.notification.ALARM_RECEIVE");
      intent.putExtra(NOTIFICATION_NAME, notification.getName());
      // Extras take no part in Intent equality, so this per-name data URI keeps alarms for
      // different names apart even though every PendingIntent uses request code 0.
      // FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
      intent.setData(Uri.parse("schedule-local://" + notification.getName()));
      return PendingIntent.getBroadcast(Application.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   }

   /**
    * Each guard returns quietly. A missing intent, a different action, no name extra or no usable
    * configuration ends the chain with nothing shown and no new alarm.
    */
   public void onReceive(Context context, Intent intent) {
      if (intent == null) {
         return;
      }
      String action = intent.getAction();
      if (action == null || !action.equals("com.renvifen.core.modules.notification.ALARM_RECEIVE")) {
         return;
      }

      String notificationName = intent.getStringExtra(NOTIFICATION_NAME);
      if (notificationName == null) {
         return;
      }

      LocalNotificationConfigDto config = getConfiguration(notificationName);
      if (config == null) {
         return;
      }

      ScheduledNotification notification = new ScheduledNotification(notificationName, config);
      // Showing comes before rescheduling, so this delivery is posted even when schedule finds the
      // limit reached and books nothing more.
      showNotification(context, notification);
      schedule(notification);
   }
}
