/*
 * Outer MiveTo layer: the inherited logging proxy wraps
 * MiveToLoadingFailureInterstitialCustomEvent, which wraps SimpleASInterstitial, giving the call
 * order logging, loading-failure proxy, adapter.
 */
package com.mopub.mobileads.as;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBASInterstitialCustomEvent;

public class MiveToLoggingInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {

    private static final String TAG = MiveToLoggingInterstitialCustomEvent.class.getCanonicalName();

    public MiveToLoggingInterstitialCustomEvent() {
        super();
    }

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        // Pointing this at SimpleASInterstitial instead would drop the loading-failure layer from
        // the chain.
        return MiveToLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBASInterstitialCustomEvent.class;
    }
}
