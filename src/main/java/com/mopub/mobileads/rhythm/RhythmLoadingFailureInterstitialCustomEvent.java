/*
 * Gives its loading-failure proxy base SimpleRhythmInterstitialCustomEvent, the class that
 * actually talks to the Rhythm SDK, and reports WBRInterstitialCustomEvent. It is the innermost
 * proxy in the Rhythm chain, wrapped by the logging proxy.
 */
package com.mopub.mobileads.rhythm;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBRInterstitialCustomEvent;

public class RhythmLoadingFailureInterstitialCustomEvent extends AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleRhythmInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBRInterstitialCustomEvent.class;
    }
}
