/*
 * Sets a wall-clock wakeup alarm that broadcasts to AnalyticsDispatcher, which flushes events;
 * calls within one flush interval of the last scheduled alarm are ignored.
 */
package com.cydero.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cydero.analytics.util.LogUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Alarm based implementation. It will prevent to schedule flush more than 1 per
 * {@link Settings#getFlushInterval()}.
 *
 */
class AlarmFlushScheduler implements FlushScheduler {
  public final static int REQUEST_CODE = 420;
  private final Context context;
  private long lastTimeScheduled;
  private final long flushInterval;

  AlarmFlushScheduler(Context context, @NotNull Settings settings) {
    this.context = context;
    this.flushInterval = settings.getFlushInterval();
  }

  @Override public void schedule() {
    final long now = System.currentTimeMillis();
    // lastTimeScheduled starts at 0, so the first call always schedules; with a 60000 ms interval,
    // scheduling at 1000 skips a call at 30000 but accepts one at 61000.
    if (now - lastTimeScheduled >= flushInterval) {
      LogUtils.log("Scheduling flush in %dms", flushInterval);
      Intent intent = new Intent(context, AnalyticsDispatcher.class);
      // Reusing REQUEST_CODE with an equal intent yields the same PendingIntent, so set replaces
      // any pending alarm rather than adding one.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, 0);
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

      alarmManager.set(AlarmManager.RTC_WAKEUP, now + flushInterval, pendingIntent);
      lastTimeScheduled = now;
    }
  }
}
