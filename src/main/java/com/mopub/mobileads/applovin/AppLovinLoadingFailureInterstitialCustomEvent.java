/*
 * Names the adapter that the inherited loading-failure proxy wraps and the class it reports as;
 * AppLovinLoggingInterstitialCustomEvent wraps this class in turn.
 */
package com.mopub.mobileads.applovin;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBALInterstitialCustomEvent;

/**
 * Loading-failure proxy around the AppLovin interstitial
 */
public class AppLovinLoadingFailureInterstitialCustomEvent
        extends AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return AppLovinInterstitial.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        // The class returned here is the WBAL event, not AppLovinInterstitial; the logging layer
        // above returns the same one.
        return WBALInterstitialCustomEvent.class;
    }
}
