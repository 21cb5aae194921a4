/*
 * Holds the MoPub and Tapjoy settings that the ad providers are built from; both are fixed by the
 * constructor and can only be read back, since the class has no setters.
 */
package com.cydero.ads.networks;

import android.content.Context;

import com.cydero.ads.networks.mopub.MopubConfig;
import com.cydero.ads.networks.tapjoy.TapjoyConfig;

public class NetworkConfig {

    private MopubConfig mopubConfig;
    private TapjoyConfig tapjoyConfig;

    public NetworkConfig(MopubConfig mopubConfig, TapjoyConfig tapjoyConfig) {
        this.mopubConfig = mopubConfig;
        this.tapjoyConfig = tapjoyConfig;
    }

    public MopubConfig getMopubConfig() {
        return this.mopubConfig;
    }

    public TapjoyConfig getTapjoyConfig() {
        return this.tapjoyConfig;
    }

    /**
     * Reads both network configs from the app's resources; useDebugIds only switches the MoPub ad
     * unit ids, and the Tapjoy config is read the same way in either mode.
     */
    public static NetworkConfig fromResources(Context context, Boolean useDebugIds) {
        MopubConfig mopubConfig = MopubConfig.fromResources(context, useDebugIds);
        TapjoyConfig tapjoyConfig= TapjoyConfig.fromResources(context);

        return new NetworkConfig(mopubConfig, tapjoyConfig);
    }
}
