package com.cydero.analytics;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface to access any kind of persistent store.<br>
 * <br>
 * This interface is not tied to Android
 *
 */
public interface DataRepository {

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

  void set(@NotNull String key, @Nullable Integer value);

  void set(@NotNull String key, @Nullable Long value);

  void set(@NotNull String key, @Nullable Double value);

  void set(@NotNull String key, @Nullable Boolean value);

  @Nullable Integer getInt(@NotNull String key);

  @Nullable Long getLong(@NotNull String key);

  @Nullable Double getDouble(@NotNull String key);

  @Nullable Boolean getBoolean(@NotNull String key);

  boolean has(@NotNull String key);

  Map<String, ?> contents();
}
