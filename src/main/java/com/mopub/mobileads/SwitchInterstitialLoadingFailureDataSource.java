package com.mopub.mobileads;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide switches, set from the ad debug screens: a network whose switch is on fails every
 * interstitial load. All networks load normally at start.
 */
public class SwitchInterstitialLoadingFailureDataSource implements InterstitialLoadingFailureDataSource {
    private static final SwitchInterstitialLoadingFailureDataSource sharedInstance = new SwitchInterstitialLoadingFailureDataSource();

    private final Set<Class<? extends CustomEventInterstitial>> failingNetworks = new HashSet<Class<? extends CustomEventInterstitial>>();

    public static SwitchInterstitialLoadingFailureDataSource getSharedInstance() {
        return sharedInstance;
    }

    @Override
    public synchronized boolean networkWithNetworkClassShouldFail(Class<? extends CustomEventInterstitial> networkClass) {
        return failingNetworks.contains(networkClass);
    }

    public synchronized void setShouldFailForNetwork(Class<? extends CustomEventInterstitial> networkClass, boolean shouldFail) {
        if (shouldFail) {
            failingNetworks.add(networkClass);
        } else {
            failingNetworks.remove(networkClass);
        }
    }
}
