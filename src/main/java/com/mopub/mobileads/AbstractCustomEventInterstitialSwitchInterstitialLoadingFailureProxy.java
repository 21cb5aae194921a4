package com.mopub.mobileads;

/**
 * A loading-failure proxy whose failures are switched on and off from the ad debug screens.
 */
public abstract class AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy extends AbstractCustomEventInterstitialLoadingFailureProxy {
    @Override
    InterstitialLoadingFailureDataSource getInterstitialLoadingFailureDataSource() {
        return SwitchInterstitialLoadingFailureDataSource.getSharedInstance();
    }
}
