/*
 * Fills in the two hooks of AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy for
 * Google AdMob interstitials, returning class objects rather than instances.
 */
package com.mopub.mobileads.googleadmob;

import com.mopub.mobileads.AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MPGoogleAdMobInterstitialCustomEvent;

public class GoogleAdMobCachedAdFailoverInterstitialCustomEvent extends AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        // Heads the interstitial chain: this class wraps
        // GoogleAdMobLoggingInterstitialCustomEvent, which wraps the loading-failure event, which
        // wraps SimpleGoogleAdMobInterstitialCustomEvent.
        return GoogleAdMobLoggingInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return MPGoogleAdMobInterstitialCustomEvent.class;
    }
}
