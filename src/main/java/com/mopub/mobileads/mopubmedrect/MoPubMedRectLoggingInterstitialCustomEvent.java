/*
 * Declares a middle link of the med-rect chain, between the cached-ad failover link and the
 * loading-failure link, and reports WBMPMInterstitialCustomEvent as its apparent class.
 */
package com.mopub.mobileads.mopubmedrect;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBMPMInterstitialCustomEvent;

public class MoPubMedRectLoggingInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy{
    @Override
    public Class <? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        // The link below this one, which in turn names the simple MoPubView-based event.
        return MoPubMedRectLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBMPMInterstitialCustomEvent.class;
    }
}
