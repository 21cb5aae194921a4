/*
 * Gives the inherited proxy base two classes: SimpleApplifierInterstitialCustomEvent as the one it
 * wraps and WBAFInterstitialCustomEvent as its apparent class. It is the innermost proxy in the
 * chain that starts at AFPrecacheCustomEvent and passes through AFLoggingInterstitialCustomEvent.
 */
package com.mopub.mobileads.af;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBAFInterstitialCustomEvent;

public class AFLoadingFailureInterstitialCustomEvent extends AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {

    private static final String TAG = AFLoadingFailureInterstitialCustomEvent.class.getCanonicalName();

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleApplifierInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBAFInterstitialCustomEvent.class;
    }
}
