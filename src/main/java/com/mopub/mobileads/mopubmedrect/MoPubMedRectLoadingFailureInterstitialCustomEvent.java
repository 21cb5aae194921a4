/*
 * Declares the innermost proxy link of the med-rect chain: it names
 * SimpleMoPubMedRectInterstitialCustomEvent, which does the real loading, as its underlying class
 * and reports WBMPMInterstitialCustomEvent as its apparent class.
 */
package com.mopub.mobileads.mopubmedrect;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBMPMInterstitialCustomEvent;

/**
 * A "proxy" for AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy... see the JavaDoc for this class
 * for details.
 */
public class MoPubMedRectLoadingFailureInterstitialCustomEvent extends AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {
    @Override
    public Class <? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        // The end of the chain; MoPubMedRectLoggingInterstitialCustomEvent names this proxy as its
        // own underlying class.
        return SimpleMoPubMedRectInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBMPMInterstitialCustomEvent.class;
    }
}
