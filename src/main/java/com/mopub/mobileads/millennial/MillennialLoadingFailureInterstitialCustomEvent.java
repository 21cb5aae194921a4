/*
 * Sets up the loading-failure switch proxy for Millennial. It wraps
 * SimpleMillennialInterstitialCustomEvent and reports MPMillennialInterstitialCustomEvent as its
 * apparent class, which the Millennial logging proxy also reports while naming this class as its
 * underlying event.
 */
package com.mopub.mobileads.millennial;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MPMillennialInterstitialCustomEvent;

public class MillennialLoadingFailureInterstitialCustomEvent extends
        AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleMillennialInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return MPMillennialInterstitialCustomEvent.class;
    }

}
