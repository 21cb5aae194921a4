/*
 * Gathers device and app facts from Android system services, build constants, the package manager
 * and, when present, the Google Play Services advertising id client. Each getter reads its source
 * when called, except package info, which is cached after the first successful lookup. The MAC,
 * serial, IMEI and advertising id getters log or swallow failures and return null; getImei catches
 * only SecurityException.
 */
package com.cydero.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.cydero.analytics.util.LogUtils;

import java.lang.reflect.Method;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DevicePropertiesProviderImpl implements DevicePropertiesProvider {

  private static final String PLATFORM = "android";
  private static final String OS = "android";


  private final Context context;

  /**
   * Set by getPackageInfo after the first successful lookup; while lookups fail it stays null and
   * each call tries again.
   */
  private PackageInfo packageInfo;

  public DevicePropertiesProviderImpl(Context context) {
    this.context = context;
  }

  @Override
  @Nullable
  public String getMacAddress() {
    String mac = null;
    try {
      WifiManager wifiManager = getService(Context.WIFI_SERVICE);
      WifiInfo wInfo = wifiManager.getConnectionInfo();
      if (wInfo != null) {
        mac = wInfo.getMacAddress();
      }
    } catch (Exception e) {
      // WIFI_SERVICE could be turned off and an exception could get thrown
    }

    return mac;
  }

  @Override
  @Nullable
  public String getSerial() {
    try {
      // SystemProperties is not public API, so it is reached through reflection; any lookup or
      // invoke failure is logged and yields null. Passing the Class object as receiver works
      // because a static method ignores it.
      Class<?> systemProperties = Class.forName("android.os.SystemProperties");
      Method serialGetter = systemProperties.getMethod("get", String.class);

      return (String) serialGetter.invoke(systemProperties, "ro.serialno");
    } catch (Exception ex) {
      LogUtils.logException(ex);
    }
    return null;
  }

  @Override
  @Nullable
  public String getImei() {
    try {
      // Needs READ_PHONE_STATE; without it getDeviceId throws SecurityException, which is logged
      // and turned into null.
      return this.<TelephonyManager>getService(Context.TELEPHONY_SERVICE).getDeviceId();
    } catch (SecurityException ex) {
      // if the app does not have permission to getDeviceId then return null
      LogUtils.logException(ex, "Did not fetch IMEI. Likely do not have READ_PHONE_STATE");
    }
    return null;
  }

  @Override
  @Nullable
  public String getAndroidId() {
    return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
  }

  @Override
  @Nullable
  public String getModel() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // Avoids repeating the maker when the model already starts with it; the test is
    // case-sensitive. Example: maker "acme", model "X1" gives "Acme X1". Maker "Acme", model "Acme
    // X1" gives "Acme X1". Maker "acme", model "Acme X1" gives "Acme Acme X1".
    if (model.startsWith(manufacturer)) {
      return capitalize(model);
    } else {
      return capitalize(manufacturer) + " " + model;
    }
  }

  @Override
  @NotNull
  public String getOs() {
    return OS;
  }

  @Override
  @NotNull
  public String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  @Override
  @NotNull
  public String getSdkVersion() {
    return "2.1.11";
  }

  @Override
  @Nullable
  public String getAppVersion() {
    if (getPackageInfo() != null) {
      return packageInfo.versionName;
    }

    return null;
  }

  @Override
  @Nullable
  public Integer getAndroidVersionCode() {
    if (getPackageInfo() != null) {
      return packageInfo.versionCode;
    }

    return null;
  }

  @Override
  @Nullable
  public String getLocale() {
    return String.valueOf(Locale.getDefault());
  }

  @Override
  @NotNull
  public String getPlatform() {
    return PLATFORM;
  }

  @Override
  @Nullable
  public String getBundle() {
    return context.getPackageName();
  }

  @Override
  @Nullable
  public String getGoogleAdvertisingId() {
    try {
      // Loads without initializing, only to learn whether the Play Services class exists, so a
      // missing dependency returns null before the call below could fail to link.
      Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient", false, getClass().getClassLoader());
    } catch (ClassNotFoundException ignore) {
      LogUtils.log("Google Play Services not available");
      return null;
    }

    try {
      // getAdvertisingIdInfo does blocking IPC and throws if called on the main thread; any
      // Throwable here is logged and gives null.
      AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
      String adId = advertisingIdInfo.getId();
      advertisingIdInfo.isLimitAdTrackingEnabled();
      return adId;
    } catch (Throwable e) {
      LogUtils.logException(e);
      return null;
    }
  }

  @Override
  public long getInstallTime() {
    // firstInstallTime exists from GINGERBREAD on; -1 means unknown, either on older releases or
    // when package info is unavailable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      if (getPackageInfo() != null) {
        return packageInfo.firstInstallTime;
      }
    }
    return -1L;
  }

  @NotNull
  private <T> T getService(@NotNull String service) {
    // Unchecked cast, so the caller's expected type decides T; a mismatched service constant
    // surfaces as ClassCastException at the call site.
    return (T) context.getSystemService(service);
  }

  @Nullable
  private static String capitalize(@Nullable String s) {
    // Null or empty gives an empty string; only the first character is upper-cased and the rest is
    // left as is.
    if (s == null || s.length() == 0) {
      return "";
    }
    char first = s.charAt(0);
    if (Character.isUpperCase(first)) {
      return s;
    } else {
      return Character.toUpperCase(first) + s.substring(1);
    }
  }

  @Nullable
  private PackageInfo getPackageInfo() {
    if (packageInfo != null) {
      return packageInfo;
    }

    try {
      String packageName = context.getPackageName();
      packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      return packageInfo;
    } catch (Exception ignore) {
      // do nothing
    }

    return null;
  }
}
