/*
 * Gives its logging-proxy base class two interstitial classes: SimpleRBInterstitialCustomEvent as
 * the underlying one and WBRBInterstitialCustomEvent as the apparent one. It holds no state of its
 * own, and its TAG is not read anywhere in the file.
 */
package com.mopub.mobileads.rb;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBRBInterstitialCustomEvent;

public class RBLoggingInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {
    private static final String TAG = RBLoggingInterstitialCustomEvent.class.getCanonicalName();
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleRBInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBRBInterstitialCustomEvent.class;
    }
}
