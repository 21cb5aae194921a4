/*
 * Holds the Tapjoy API key and four placement names as immutable strings, either passed in
 * directly or read by fromResources from string resources through JarableResources.
 */
package com.cydero.ads.networks.tapjoy;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

public class TapjoyConfig {

    /**
     * TapjoyProvider uses apiKey to connect the SDK. Of the placement names, it reads only
     * offerWallPlacement.
     */
    public final String apiKey;
    public final String incentivizedPlacement;
    public final String interstitialPlacement;
    public final String offerWallPlacement;
    public final String appLaunchPlacement;

    public TapjoyConfig(final String apiKey, final String incentivizedPlacement, final String interstitialPlacement, final String offerWallPlacement, final String appLaunchPlacement) {
        this.apiKey = apiKey;
        this.incentivizedPlacement = incentivizedPlacement;
        this.interstitialPlacement = interstitialPlacement;
        this.offerWallPlacement = offerWallPlacement;
        this.appLaunchPlacement = appLaunchPlacement;
    }

    public static TapjoyConfig fromResources(final Context context) {
        final JarableResources jarableResources = new JarableResources(context);
        // Each value comes from a fixed resource name the host application defines, and whatever
        // getString returns for an absent key is stored with no validation.
        final String apiKey = jarableResources.getString("cydero.ads_config.network.tapjoy_api.key");
        final String incentivizedPlacement = jarableResources.getString("cydero.ads_config.network.tapjoy_incentivized.placement");
        final String interstitialPlacement = jarableResources.getString("cydero.ads_config.network.tapjoy_interstitial.placement");
        final String offerWallPlacement = jarableResources.getString("cydero.ads_config.network.tapjoy_offerwall.placement");
        final String appLaunchPlacement = jarableResources.getString("cydero.ads_config.network.tapjoy_applaunch.placement");
        return new TapjoyConfig(apiKey, incentivizedPlacement, interstitialPlacement, offerWallPlacement, appLaunchPlacement);
    }
}
