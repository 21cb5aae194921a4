package com.cydero.analytics;

/**
 * Told the outcome of a device registration with the collector.
 */
public interface DeviceTokenListener {
  void onDeviceTokenRetrieved(String deviceToken);

  void onDeviceTokenFailed(Throwable throwable);
}
