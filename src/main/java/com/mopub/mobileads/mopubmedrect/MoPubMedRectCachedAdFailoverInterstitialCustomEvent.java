/*
 * Declares the link in the med-rect interstitial chain that names
 * MoPubMedRectLoggingInterstitialCustomEvent as its underlying class, and reports
 * WBMPMInterstitialCustomEvent as the class it appears to be.
 */
package com.mopub.mobileads.mopubmedrect;

import com.mopub.mobileads.AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBMPMInterstitialCustomEvent;

public class MoPubMedRectCachedAdFailoverInterstitialCustomEvent extends AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy {
    @Override
    public Class <? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        // The next link down the chain; MoPubMedRectPrecacheInterstitialCustomEvent points here.
        return MoPubMedRectLoggingInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBMPMInterstitialCustomEvent.class;
    }
}
