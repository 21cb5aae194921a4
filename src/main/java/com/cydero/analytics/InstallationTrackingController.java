/*
 * Decides at each call whether to report an install and whether the app version code has changed,
 * keeping both facts in the data repository between runs. maybeTrackInstall reads the current
 * properties and settings from the Analytics singleton. It tracks an install only while the stored
 * flag is absent. On a change of version code it refreshes the device token and the version
 * profile properties.
 */
package com.cydero.analytics;

import com.cydero.analytics.util.PrimitiveDictionary;

import org.jetbrains.annotations.NotNull;

class InstallationTrackingController {

	private static final String INSTALL_TIME_KEY = "install_time";
	private static final String INSTALL_FLAG = "install_flag";
	private static final String APP_VERSION = "last_app_version";
	private static final String VERSION_CODE = "last_version_code";

	private DataRepository dataRepository;
	
	public InstallationTrackingController(@NotNull DataRepository dataRepository) {
		this.dataRepository = dataRepository;
	}

	public boolean maybeTrackInstall() {
		Analytics analytics = Analytics.getInstance();
		PrimitiveDictionary properties = analytics.getPropertiesProvider().getProperties();
		Settings settings = analytics.getSettings();
		boolean installTrackingEnabled = settings.installTrackingEnabled();

		boolean result = false;

		// trackInstall sets the flag afterwards, so a later call returns false.
		if (installTrackingEnabled && !hasTrackedInstall()) {
			trackInstall(properties);
			result = true;
		}

		// The flag is set even while tracking is off, so turning tracking on later does not report
		// an existing install as new.
		if (!installTrackingEnabled) {
			markTrackedInstall();
		}
		
		String appVersion = properties.getString("sys.app_version");
		Integer lastVersionCode = dataRepository.getInt(VERSION_CODE);
		Object versionCodeObject = properties.get("sys.android_version_code");
		// A missing or non-Integer version code is treated as -1.
		if (versionCodeObject == null || !(versionCodeObject instanceof Integer)) {
			versionCodeObject = -1;
		}
		Integer currentVersionCode = (Integer)versionCodeObject;
				
		// On the first run nothing is stored yet, so the values are saved here; lastVersionCode
		// stays null, so the check below also passes and the update branch runs.
		if (lastVersionCode == null) {
			dataRepository.set(APP_VERSION, appVersion);
			dataRepository.set(VERSION_CODE, currentVersionCode);
		}

		// Integer.equals(null) is false, so a missing stored code counts as a change.
		if (!currentVersionCode.equals(lastVersionCode)) {
			analytics.getDeviceTokenProvider().retrieveDeviceToken(analytics.getApi(), null);
			analytics.setCustomProfileProperty("sys.app_version", appVersion);
			analytics.setCustomProfileProperty("sys.android_version_code", Long.valueOf(currentVersionCode));

			dataRepository.set(APP_VERSION, appVersion);
			dataRepository.set(VERSION_CODE, currentVersionCode);
		}
		return result;
	}

	private boolean hasTrackedInstall() {
		return dataRepository.get(INSTALL_FLAG) != null;
	}

	private void trackInstall(PrimitiveDictionary properties) {
		long currentTime = System.currentTimeMillis();
		// The install time from properties is used when positive, otherwise the current time.
		Long installTime = (Long) properties.get("sys.install_time");

		if (installTime != null && installTime > 0) {
			Analytics.getInstance().setCustomProfileProperty("sys.install_time", installTime);
		} else {
			Analytics.getInstance().setCustomProfileProperty("sys.install_time", Long.valueOf(currentTime));
		}

		Tracker.trackInstall();

		markTrackedInstall();
	}

	private void markTrackedInstall() {
		dataRepository.set(INSTALL_FLAG, "true");
	}
}
