/*
 * Configures the inherited logging proxy to wrap AmazonLoadingFailureInterstitialCustomEvent,
 * which in turn names SimpleAmazonInterstitialCustomEvent, giving a three-layer chain in which
 * both proxies report WBAInterstitialCustomEvent.
 */
package com.mopub.mobileads.amazon;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBAInterstitialCustomEvent;

public class AmazonLoggingInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return AmazonLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBAInterstitialCustomEvent.class;
    }
}
