package com.mopub.mobileads;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide switches, set from the ad debug screens: a network whose switch is on fails every
 * banner load. All networks load normally at start.
 */
public class SwitchBannerLoadingFailureDataSource {
    private static final SwitchBannerLoadingFailureDataSource sharedInstance = new SwitchBannerLoadingFailureDataSource();

    private final Set<Class<? extends CustomEventBanner>> failingNetworks = new HashSet<Class<? extends CustomEventBanner>>();

    public static SwitchBannerLoadingFailureDataSource getSharedInstance() {
        return sharedInstance;
    }

    public synchronized boolean networkWithNetworkClassShouldFail(Class<? extends CustomEventBanner> networkClass) {
        return failingNetworks.contains(networkClass);
    }

    public synchronized void setShouldFailForNetwork(Class<? extends CustomEventBanner> networkClass, boolean shouldFail) {
        if (shouldFail) {
            failingNetworks.add(networkClass);
        } else {
            failingNetworks.remove(networkClass);
        }
    }
}
