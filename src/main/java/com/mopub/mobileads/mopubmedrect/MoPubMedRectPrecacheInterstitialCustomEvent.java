/*
 * Declares the outermost link of the med-rect chain:
 * MoPubMedRectCachedAdFailoverInterstitialCustomEvent is its underlying class and
 * WBMPMInterstitialCustomEvent its apparent class.
 */
package com.mopub.mobileads.mopubmedrect;

import com.mopub.mobileads.AbstractCustomEventInterstitialPrecacheSingletonProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBMPMInterstitialCustomEvent;

public class MoPubMedRectPrecacheInterstitialCustomEvent extends AbstractCustomEventInterstitialPrecacheSingletonProxy {
    @Override
    public Class <? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        // Starts the chain that leads down through the logging and loading-failure links.
        return MoPubMedRectCachedAdFailoverInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBMPMInterstitialCustomEvent.class;
    }
}
