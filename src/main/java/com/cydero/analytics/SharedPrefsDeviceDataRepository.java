/*
 * Device data repository backed by shared preferences. delete removes one key, and apply writes
 * the edit asynchronously.
 */
package com.cydero.analytics;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

class SharedPrefsDeviceDataRepository extends SharedPrefsDataRepository implements DeviceDataRepository {

  SharedPrefsDeviceDataRepository(@NotNull Context context, String name) {
    super(context, name);
  }

  @Override
  public void delete(@NotNull String key) {
    this.prefs.edit().remove(key).apply();
  }
}
