/*
 * Supplies AbstractCustomEventInterstitialLoggingProxy with the class it wraps and the class it
 * reports itself as.
 */
package com.mopub.mobileads.googleadmob;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MPGoogleAdMobInterstitialCustomEvent;

public class GoogleAdMobLoggingInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        // Middle link of the interstitial chain: the cached-ad-failover event wraps this class,
        // and this class wraps the loading-failure event.
        return GoogleAdMobLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return MPGoogleAdMobInterstitialCustomEvent.class;
    }
}
