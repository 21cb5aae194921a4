/*
 * Gives its logging proxy base RhythmLoadingFailureInterstitialCustomEvent as the class to wrap,
 * with WBRInterstitialCustomEvent as the apparent class. It sits between the cached-failover proxy
 * and the loading-failure proxy.
 */
package com.mopub.mobileads.rhythm;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBRInterstitialCustomEvent;

public class RhythmLoggingInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return RhythmLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBRInterstitialCustomEvent.class;
    }
}
