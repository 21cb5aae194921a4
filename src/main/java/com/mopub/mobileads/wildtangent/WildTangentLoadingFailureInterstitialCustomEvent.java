/*
 * Names SimpleWildTangentInterstitialCustomEvent as the underlying event for the loading-failure
 * proxy base class, and WBWTInterstitialCustomEvent as the class it appears as.
 */
package com.mopub.mobileads.wildtangent;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBWTInterstitialCustomEvent;

public class WildTangentLoadingFailureInterstitialCustomEvent extends AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleWildTangentInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBWTInterstitialCustomEvent.class;
    }

}
