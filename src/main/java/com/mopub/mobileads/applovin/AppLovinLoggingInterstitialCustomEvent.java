/*
 * Outermost AppLovin layer: the inherited logging proxy is given
 * AppLovinLoadingFailureInterstitialCustomEvent to wrap, which wraps AppLovinInterstitial, so a
 * call passes logging, then the loading-failure proxy, then the adapter.
 */
package com.mopub.mobileads.applovin;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBALInterstitialCustomEvent;

/**
 * Used for logging the activity with the AppLovin adapter
 */
public class AppLovinLoggingInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return AppLovinLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBALInterstitialCustomEvent.class;
    }
}
