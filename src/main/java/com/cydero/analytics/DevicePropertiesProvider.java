package com.cydero.analytics;

import com.cydero.analytics.model.DeviceKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstraction of the system values which we want to take care for.
 * Each method is mapped to one key by means of {@link DeviceKey} annotation
 *
 */
interface DevicePropertiesProvider {
  @DeviceKey("sys.platform") @NotNull String getPlatform();

  @DeviceKey("sys.os_version") String getOsVersion();

  @DeviceKey("sys.sdk_version") String getSdkVersion();

  @DeviceKey("sys.app_version") @Nullable String getAppVersion();

  @DeviceKey("sys.android_id") @Nullable String getAndroidId();

  @DeviceKey("sys.serial") @Nullable String getSerial();

  @DeviceKey("sys.model") @Nullable String getModel();

  @DeviceKey("sys.imei") @Nullable String getImei();

  @DeviceKey("sys.mac_address") @Nullable String getMacAddress();

  @DeviceKey("sys.os") @NotNull String getOs();

  @DeviceKey("sys.locale") @Nullable String getLocale();

  @DeviceKey("sys.bundle") @Nullable String getBundle();

  @DeviceKey("sys.google_advertising_id") @Nullable String getGoogleAdvertisingId();

  @DeviceKey("sys.android_version_code") @Nullable Integer getAndroidVersionCode();

  @DeviceKey("sys.install_time") long getInstallTime();
}
