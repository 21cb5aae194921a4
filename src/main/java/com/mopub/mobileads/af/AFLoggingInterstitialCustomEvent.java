/*
 * Gives the inherited proxy base AFLoadingFailureInterstitialCustomEvent as the class to wrap and
 * WBAFInterstitialCustomEvent as its apparent class. It is the middle link between
 * AFPrecacheCustomEvent and the loading-failure proxy.
 */
package com.mopub.mobileads.af;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBAFInterstitialCustomEvent;

public class AFLoggingInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {

    private static final String TAG = AFLoggingInterstitialCustomEvent.class.getCanonicalName();

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return AFLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBAFInterstitialCustomEvent.class;
    }
}
