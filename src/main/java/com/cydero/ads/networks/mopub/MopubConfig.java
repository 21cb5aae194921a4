/*
 * Holds the MoPub ad unit ids for interstitial, banner and medrect ads, plus an AppNexus placement
 * number, read from string resources. fromResources picks either the debug or the live set of ad
 * unit ids.
 */
package com.cydero.ads.networks.mopub;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

public class MopubConfig {

    public String interstitialId;
    public String bannerId;
    public String medrectId;
    public Integer appnexusPlacementId;

    public MopubConfig(String interstitialId, String bannerId, String medrectId, String mopubAppnexusPlacementId) {
        this.interstitialId = interstitialId;
        this.bannerId = bannerId;
        this.medrectId = medrectId;
        // Integer.parseInt throws NumberFormatException unless the resource string is a decimal
        // integer, so a bad placement value makes construction fail.
        this.appnexusPlacementId = Integer.parseInt(mopubAppnexusPlacementId);
    }

    public static MopubConfig fromResources(Context context, Boolean useDebugIds) {
        JarableResources resources = new JarableResources(context);

        // useDebugIds is unboxed here, so it must not be null; only the three ad unit ids differ
        // between modes, and both modes read the same placement resource.
        if(useDebugIds)
            return new MopubConfig(
                    resources.getString("cydero.ads_config.network.mopub_interstitial.debug.id"),
                    resources.getString("cydero.ads_config.network.mopub_banner.debug.id"),
                    resources.getString("cydero.ads_config.network.mopub_medrect.debug.id"),
                    resources.getString("cydero.ads_config.network.mopub_appnexus_placement.id")
            );
        else
            return new MopubConfig(
                    resources.getString("cydero.ads_config.network.mopub_interstitial.id"),
                    resources.getString("cydero.ads_config.network.mopub_banner.id"),
                    resources.getString("cydero.ads_config.network.mopub_medrect.id"),
                    resources.getString("cydero.ads_config.network.mopub_appnexus_placement.id")
            );
    }
}
