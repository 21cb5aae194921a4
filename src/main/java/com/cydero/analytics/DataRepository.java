package com.cydero.analytics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface to access any kind of persistent store.<br>
 * <br>
 * This interface is not tied to Android
 *
 */
interface DataRepository {

  /**
   * Retrieve the value
   *
   * @param key the key
   * @return the value, null if not set
   */
  @Nullable String get(@NotNull String key);

  /**
   * Sets a value
   *
   * @param key   the key where to store the value
   * @param value the value
   */
  void set(@NotNull String key, String value);
}
