/*
 * Gives the inherited loading-failure proxy SimpleTordeTecInterstitialCustomEvent as the adapter
 * to wrap and WBASPInterstitialCustomEvent as the class to report.
 */
package com.mopub.mobileads.tordetec;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBASPInterstitialCustomEvent;

public class TordeTecLoadingFailureInterstitialCustomEvent extends AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {

    private static final String TAG = TordeTecLoadingFailureInterstitialCustomEvent.class.getCanonicalName();

    public TordeTecLoadingFailureInterstitialCustomEvent() { super(); }

    /**
     * Wraps the plain TordeTec adapter. TordeTecLoggingInterstitialCustomEvent wraps this
     * class in turn.
     */
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleTordeTecInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        // The TordeTec adapter passes this same class to its log events, and the logging layer
        // returns it too, so all three layers report under one class.
        return WBASPInterstitialCustomEvent.class;
    }
}
