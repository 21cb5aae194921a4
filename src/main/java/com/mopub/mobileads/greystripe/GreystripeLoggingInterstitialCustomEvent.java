/*
 * Sets up the middle layer of the Greystripe chain. The failover proxy names this class as its
 * underlying event, and this class names the loading-failure proxy in turn; all three report
 * GreystripeInterstitialCustomEvent.
 */
package com.mopub.mobileads.greystripe;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.GreystripeInterstitialCustomEvent;

public class GreystripeLoggingInterstitialCustomEvent extends
        AbstractCustomEventInterstitialLoggingProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return GreystripeLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return GreystripeInterstitialCustomEvent.class;

    }
}
