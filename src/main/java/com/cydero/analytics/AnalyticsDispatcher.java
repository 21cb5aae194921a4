package com.cydero.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm and flushes the events
 *
 */
public class AnalyticsDispatcher extends BroadcastReceiver {

  /**
   * This is triggered by the flush alarm. It throws if Analytics was not initialized in this
   * process.
   */
  @Override public void onReceive(Context context, Intent intent) {
    Analytics.getInstance().flushEvents();
  }

}
