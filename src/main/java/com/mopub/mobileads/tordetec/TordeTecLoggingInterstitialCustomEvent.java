/*
 * Outermost TordeTec layer: the inherited logging proxy is given the loading-failure proxy to wrap
 * and WBASPInterstitialCustomEvent to report, so calls pass logging first, then the
 * loading-failure proxy, then the plain adapter.
 */
package com.mopub.mobileads.tordetec;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBASPInterstitialCustomEvent;

public class TordeTecLoggingInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {

    private static final String TAG = TordeTecLoggingInterstitialCustomEvent.class.getCanonicalName();

    public TordeTecLoggingInterstitialCustomEvent() {
        super();
    }

    /**
     * Outermost layer. Logging wraps the loading-failure proxy, which wraps
     * SimpleTordeTecInterstitialCustomEvent.
     */
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return TordeTecLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        // Returns the same class as the inner loading-failure layer.
        return WBASPInterstitialCustomEvent.class;
    }
}
