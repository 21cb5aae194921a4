/*
 * Configuration the ad system reads: an on/off switch per ad kind, the medrect and network
 * settings, and the control URLs for incentivized ads and interstitials.
 */
package com.cydero.ads.manager.interfaces;

import com.cydero.ads.interstitial.medrect.MedrectConfig;
import com.cydero.ads.networks.NetworkConfig;

public interface AdManagerConfig {
    boolean bannersEnabled();

    boolean interstitialsEnabled();

    boolean incentivizedEnabled();

    boolean offerWallEnabled();

    boolean contextualAdEnabled();

    MedrectConfig getMedrectConfig();

    NetworkConfig getNetworkConfig();

    String getIncentivizedControlUrl();

    String getInterstitialControlUrl();
}
