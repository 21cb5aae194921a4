/*
 * Exposes a device token that may be null, and a call that retrieves one through the analytics API
 * with an optional listener.
 */
package com.cydero.analytics;

import com.cydero.analytics.api.AnalyticsApi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface DeviceTokenProvider {
  @Nullable String getDeviceToken();
  void retrieveDeviceToken(@NotNull AnalyticsApi analyticsApi, @Nullable DeviceTokenListener deviceTokenListener);
}
