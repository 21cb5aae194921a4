/*
 * Holds the ad manager's settings: five on/off flags for banners, interstitials, incentivized ads,
 * the offer wall and contextual ads, plus the medrect and network sub-configs and two control URL
 * strings. Instances come from the constructor or from fromResources. That method reads each flag
 * and URL by resource name, lets MedrectConfig and NetworkConfig load themselves from the same
 * Context, then passes everything to the constructor. The fields are only assigned in the
 * constructor, and each getter returns its field unchanged.
 */
package com.cydero.ads.manager.impls;

import android.content.Context;

import com.cydero.ads.interstitial.medrect.MedrectConfig;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.NetworkConfig;
import com.cydero.ads.utils.resources.JarableResources;

public class AdManagerConfigImpl implements AdManagerConfig {
    private boolean bannersEnabled;
    private boolean interstitialsEnabled;
    private boolean incentivizedEnabled;
    private boolean offerWallEnabled;

    private boolean contextualAdEnabled;

    private MedrectConfig medrectConfig;
    private NetworkConfig networkConfig;
    private String incentivizedControlUrl;
    private String interstitialControlUrl;

    /**
     * The five booleans are positional and share one type, so swapping two at a call site still
     * compiles but switches the wrong ad type on or off; the two URL strings carry the same risk.
     */
    public AdManagerConfigImpl(boolean bannersEnabled, boolean interstitialsEnabled, boolean incentivizedEnabled,
                               boolean offerWallEnabled, boolean contextualAdEnabled, MedrectConfig medrectConfig,
                               NetworkConfig networkConfig, String incentivizedControlUrl, String interstitialControlUrl) {
        this.bannersEnabled = bannersEnabled;
        this.interstitialsEnabled = interstitialsEnabled;
        this.incentivizedEnabled = incentivizedEnabled;
        this.offerWallEnabled = offerWallEnabled;
        this.contextualAdEnabled = contextualAdEnabled;
        this.medrectConfig = medrectConfig;
        this.networkConfig = networkConfig;
        this.incentivizedControlUrl = incentivizedControlUrl;
        this.interstitialControlUrl = interstitialControlUrl;
    }

    @Override
    public boolean bannersEnabled() {
        return this.bannersEnabled;
    }

    @Override
    public boolean interstitialsEnabled() {
        return this.interstitialsEnabled;
    }

    @Override
    public boolean incentivizedEnabled() {
        return this.incentivizedEnabled;
    }

    @Override
    public boolean offerWallEnabled() {
        return this.offerWallEnabled;
    }

    @Override
    public MedrectConfig getMedrectConfig() {
        return medrectConfig;
    }

    @Override
    public NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    @Override
    public String getIncentivizedControlUrl() {
        return incentivizedControlUrl;
    }

    @Override
    public String getInterstitialControlUrl() {
        return interstitialControlUrl;
    }

    @Override
    public boolean contextualAdEnabled() {
        return contextualAdEnabled;
    }

    /**
     * Reads every setting by resource name through JarableResources, so the names here must match
     * the app's resources. useDebugIds is only forwarded to NetworkConfig.
     */
    public static AdManagerConfigImpl fromResources(Context context, Boolean useDebugIds) {
        JarableResources resources = new JarableResources(context);

        // Each flag key follows the pattern cydero.ads_config_<type>.enabled, so adding a new ad
        // type flag means adding a matching boolean resource under that pattern.
        boolean bannersEnabled = resources.getBoolean("cydero.ads_config_banners.enabled");
        boolean interstitialsEnabled = resources.getBoolean("cydero.ads_config_interstitials.enabled");
        boolean incentivizedEnabled = resources.getBoolean("cydero.ads_config_incentivized.enabled");
        boolean offerWallEnabled = resources.getBoolean("cydero.ads_config_offerwall.enabled");
        boolean contextualAdEnabled = resources.getBoolean("cydero.ads_config_contextualad.enabled");

        String incentivizedControlUrl = resources.getString("cydero.ads_config_incentivized_control.url");
        MedrectConfig medrectConfig = MedrectConfig.fromResources(context);
        NetworkConfig networkConfig = NetworkConfig.fromResources(context, useDebugIds);
        // The interstitial URL is read after the sub-configs, but none of these reads depend on
        // one another, so their order here can change freely.
        String interstitialControlUrl = resources.getString("cydero.ads_config_interstitial_control.url");

        // Arguments must follow the constructor's order, so incentivizedControlUrl goes before
        // interstitialControlUrl even though the two are read in a different order above.
        return new AdManagerConfigImpl(bannersEnabled, interstitialsEnabled,
                incentivizedEnabled, offerWallEnabled, contextualAdEnabled, medrectConfig, networkConfig, incentivizedControlUrl, interstitialControlUrl);
    }
}
