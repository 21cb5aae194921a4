/*
 * Sets up the loading-failure switch proxy as the innermost of the three Greystripe proxies. It
 * wraps GreystripeInterstitial directly and reports GreystripeInterstitialCustomEvent as its
 * apparent class, the same class the logging and failover layers above it report.
 */
package com.mopub.mobileads.greystripe;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.GreystripeInterstitial;
import com.mopub.mobileads.GreystripeInterstitialCustomEvent;

public class GreystripeLoadingFailureInterstitialCustomEvent extends
        AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return GreystripeInterstitial.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return GreystripeInterstitialCustomEvent.class;
    }
}
