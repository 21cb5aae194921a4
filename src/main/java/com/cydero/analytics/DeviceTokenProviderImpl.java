/*
 * Keeps the device token under "sys.device_token" in the given repository and gets a new one by
 * asking the api to register the device. A successful token is stored first, then handed to
 * HockeyAppManager, to ExperimentService unless UnitySupport.isUnity(), to HelpshiftHelper, and
 * last to the caller's listener. A null token is reported as a failure and nothing is stored.
 */
package com.cydero.analytics;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.util.LogUtils;
import com.cydero.errors.HockeyAppManager;
import com.cydero.experiments.ExperimentService;
import com.cydero.help.HelpshiftHelper;
import com.cydero.unity.UnitySupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DeviceTokenProviderImpl implements DeviceTokenProvider {

  @NotNull
  private final DataRepository deviceDataRepository;

  public DeviceTokenProviderImpl(@NotNull DataRepository deviceDataRepository) {
    this.deviceDataRepository = deviceDataRepository;
  }

  @Nullable
  @Override
  public String getDeviceToken() {
    return deviceDataRepository.get("sys.device_token");
  }

  @Override
  public void retrieveDeviceToken(@NotNull AnalyticsApi api, @Nullable final DeviceTokenListener deviceTokenListener) {
    api.registerDevice(new DeviceTokenListener() {
      @Override
      public void onDeviceTokenRetrieved(String deviceToken) {
        // Checked first so a null is never written to the repository or passed on as a token.
        if (deviceToken == null) {
          if (deviceTokenListener != null) {
            deviceTokenListener.onDeviceTokenFailed(new Throwable("Retrieved token was null"));
          }
          return;
        }
        // Stored before any notice, so a listener that reads getDeviceToken, such as flushEvents
        // in Analytics, already sees the new token.
        deviceDataRepository.set("sys.device_token", deviceToken);
        HockeyAppManager.getInstance().setTitanDeviceToken(deviceToken);
        if (!UnitySupport.isUnity()) {
          ExperimentService.getInstance().setTitanDeviceToken(deviceToken);
        }
        HelpshiftHelper.getSharedInstance().setTitanDeviceToken(deviceToken);
        if (deviceTokenListener != null) {
          deviceTokenListener.onDeviceTokenRetrieved(deviceToken);
        }
      }

      @Override
      public void onDeviceTokenFailed(Throwable cause) {
        // Logged even when no listener was given, the only trace of a failed background
        // registration.
        LogUtils.logException(cause, "Failed to retrieve token");
        if (deviceTokenListener != null) {
          deviceTokenListener.onDeviceTokenFailed(cause);
        }
      }
    });
  }
}
