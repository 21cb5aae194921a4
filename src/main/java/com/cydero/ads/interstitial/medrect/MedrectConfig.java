/*
 * Holds the three display settings of the medrect dialog: whether the remove-ads button works, how
 * long to wait in milliseconds, and whether the dialog closes by itself once that time has passed.
 */
package com.cydero.ads.interstitial.medrect;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

public class MedrectConfig {
	public boolean autoDismiss;
	public boolean removeAdsEnabled;
	public int timeoutMillis;

	public MedrectConfig(boolean removeAdsEnabled, int timeoutMillis, boolean autoDismiss) {
		this.removeAdsEnabled = removeAdsEnabled;
		this.timeoutMillis = timeoutMillis;
		this.autoDismiss = autoDismiss;
	}

	private MedrectConfig() { }

	/**
	 * Builds a config from resource values looked up by name through JarableResources rather than
	 * through generated resource ids.
	 */
	public static MedrectConfig fromResources(Context context) {
		MedrectConfig config = new MedrectConfig();
		JarableResources resources = new JarableResources(context);

		config.removeAdsEnabled = resources.getBoolean("cydero.ads_config.medrect_remove.ads.enabled");
		config.timeoutMillis = resources.getInteger("cydero.ads_config.medrect_timeout.millis");
		config.autoDismiss = resources.getBoolean("cydero.ads_config.medrect_auto.dismiss");

		return config;
	}
}
