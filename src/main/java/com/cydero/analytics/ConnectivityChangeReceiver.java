/*
 * On each connectivity broadcast that does not report lost connectivity, asks the analytics
 * singleton on a new thread to schedule a flush.
 */
package com.cydero.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Check if internet connection is still up; attempt to flush events
    boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

    if (!noConnection) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          // Before initialization the no-op instance has no flush scheduler, so nothing is
          // scheduled.
          Analytics.getInstance().scheduleFlush();
        }
      }).start();
    }
  }
}
