/*
 * Configures the inherited loading-failure proxy with two classes:
 * SimpleAmazonInterstitialCustomEvent as the underlying interstitial event and
 * WBAInterstitialCustomEvent as the apparent class it reports.
 */
package com.mopub.mobileads.amazon;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBAInterstitialCustomEvent;

public class AmazonLoadingFailureInterstitialCustomEvent extends AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleAmazonInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBAInterstitialCustomEvent.class;
    }
}
