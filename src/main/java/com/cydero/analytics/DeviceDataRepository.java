package com.cydero.analytics;

import org.jetbrains.annotations.NotNull;

/**
 * Stores the device and profile properties that are sent on registration.
 */
interface DeviceDataRepository extends DataRepository {
  void delete(@NotNull String key);
}
