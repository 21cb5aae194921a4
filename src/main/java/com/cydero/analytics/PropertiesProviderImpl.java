/*
 * Builds a new dictionary of profile properties on each call, starting from an empty one. Stored
 * repository entries go in first, then values read from the device properties provider, then the
 * build type from settings. So for a shared key the device value is applied after the stored one,
 * and the build type is applied last. Null values are left out throughout.
 */
package com.cydero.analytics;

import com.cydero.analytics.util.PrimitiveDictionary;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

class PropertiesProviderImpl implements PropertiesProvider {

	@NotNull
	private final DeviceDataRepository deviceDataRepository;

	@NotNull
	private final DevicePropertiesProvider devicePropertiesProvider;

	@NotNull
	private final Settings settings;

	public PropertiesProviderImpl(@NotNull DeviceDataRepository deviceDataRepository,
	                              @NotNull DevicePropertiesProvider devicePropertiesProvider,
	                              @NotNull Settings settings) {
		this.deviceDataRepository = deviceDataRepository;
		this.devicePropertiesProvider = devicePropertiesProvider;
		this.settings = settings;
	}

	@NotNull
	@Override
	public PrimitiveDictionary getProperties() {
		PrimitiveDictionary dictionary = new PrimitiveDictionary();
		Map<String, ?> properties = deviceDataRepository.contents();

		for (Map.Entry<String, ?> stringObjectEntry : properties.entrySet()) {
			// putIfNotNull skips repository entries whose stored value is null.
			dictionary.putIfNotNull(stringObjectEntry.getKey(), stringObjectEntry.getValue());
		}

		// Applied after the stored entries, so device values such as sys.app_version come later
		// than any stored value with the same key.
		dictionary.putAll(getDeviceSpecificDictionary());
		dictionary.putIfNotNull("sys.build", settings.getBuildType());
		return dictionary;
	}

	private PrimitiveDictionary getDeviceSpecificDictionary() {
		PrimitiveDictionary dictionary = new PrimitiveDictionary();
		dictionary.putIfNotNull("sys.mac_address", devicePropertiesProvider.getMacAddress());
		dictionary.putIfNotNull("sys.serial", devicePropertiesProvider.getSerial());
		dictionary.putIfNotNull("sys.imei", devicePropertiesProvider.getImei());
		dictionary.putIfNotNull("sys.android_id", devicePropertiesProvider.getAndroidId());
		dictionary.putIfNotNull("sys.platform", devicePropertiesProvider.getPlatform());
		dictionary.putIfNotNull("sys.model", devicePropertiesProvider.getModel());
		dictionary.putIfNotNull("sys.os", devicePropertiesProvider.getOs());
		dictionary.putIfNotNull("sys.os_version", devicePropertiesProvider.getOsVersion());
		dictionary.putIfNotNull("sys.sdk_version", devicePropertiesProvider.getSdkVersion());
		dictionary.putIfNotNull("sys.app_version", devicePropertiesProvider.getAppVersion());
		dictionary.putIfNotNull("sys.locale", devicePropertiesProvider.getLocale());
		dictionary.putIfNotNull("sys.bundle", devicePropertiesProvider.getBundle());
		dictionary.putIfNotNull("sys.google_advertising_id", devicePropertiesProvider.getGoogleAdvertisingId());
		// Kept as whatever type the provider returns; InstallationTrackingController uses it only
		// when it is an Integer.
		dictionary.putIfNotNull("sys.android_version_code", devicePropertiesProvider.getAndroidVersionCode());

		long installTime = devicePropertiesProvider.getInstallTime();

		// Install time is added only when positive, so for zero or less the key is absent and
		// InstallationTrackingController falls back to the current time.
		if(installTime > 0) {
			dictionary.put("sys.install_time", installTime);
		}

		return dictionary;
	}
}
