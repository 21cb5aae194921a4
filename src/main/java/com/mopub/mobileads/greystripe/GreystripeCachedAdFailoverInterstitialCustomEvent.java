/*
 * Sets up the cached-ad failover proxy for Greystripe. The class it wraps is the Greystripe
 * logging proxy, and the class it reports as its apparent class is
 * GreystripeInterstitialCustomEvent, so requests continue down through the logging layer.
 */
package com.mopub.mobileads.greystripe;

import com.mopub.mobileads.AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.GreystripeInterstitialCustomEvent;

public class GreystripeCachedAdFailoverInterstitialCustomEvent extends AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return GreystripeLoggingInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return GreystripeInterstitialCustomEvent.class;
    }
}
