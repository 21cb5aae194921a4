/*
 * Supplies AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy with the class it
 * wraps and the class it reports itself as.
 */
package com.mopub.mobileads.googleadmob;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MPGoogleAdMobInterstitialCustomEvent;

public class GoogleAdMobLoadingFailureInterstitialCustomEvent extends AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        // Innermost link of the interstitial chain, the class that calls the Google AdMob SDK;
        // given as a class object, whereas the banner counterpart returns an instance.
        return SimpleGoogleAdMobInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return MPGoogleAdMobInterstitialCustomEvent.class;
    }
}
