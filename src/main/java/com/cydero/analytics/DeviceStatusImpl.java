/*
 * Answers connectivity from the system ConnectivityManager, which is looked up on each call.
 */
package com.cydero.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connected when the active network is connected.
 */
class DeviceStatusImpl implements DeviceStatus {
  private final Context context;

  DeviceStatusImpl(Context context) {
    this.context = context;
  }

  @Override
  public boolean isConnected() {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing service and a missing active network both count as not connected.
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
