/*
 * Outermost link of the proxy chain: it gives the inherited base AFLoggingInterstitialCustomEvent
 * as the class to wrap, which leads on to SimpleApplifierInterstitialCustomEvent. Like the other
 * links, it reports WBAFInterstitialCustomEvent as its apparent class.
 */
package com.mopub.mobileads.af;

import com.mopub.mobileads.AbstractCustomEventInterstitialPrecacheSingletonProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBAFInterstitialCustomEvent;

public class AFPrecacheCustomEvent extends AbstractCustomEventInterstitialPrecacheSingletonProxy {

    private static final String TAG = AFPrecacheCustomEvent.class.getCanonicalName();

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return AFLoggingInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBAFInterstitialCustomEvent.class;
    }
}
