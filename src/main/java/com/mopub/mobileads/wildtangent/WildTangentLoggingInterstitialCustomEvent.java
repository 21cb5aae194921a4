/*
 * Names WildTangentLoadingFailureInterstitialCustomEvent as the underlying event for the logging
 * proxy base class, so the chain ends at SimpleWildTangentInterstitialCustomEvent;
 * WBWTInterstitialCustomEvent is again the apparent class.
 */
package com.mopub.mobileads.wildtangent;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBWTInterstitialCustomEvent;

public class WildTangentLoggingInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        
        return WildTangentLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBWTInterstitialCustomEvent.class;
    }

}
