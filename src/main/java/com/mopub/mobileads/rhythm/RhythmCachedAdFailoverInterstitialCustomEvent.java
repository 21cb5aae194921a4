/*
 * Gives its cached-ad-failover singleton proxy base RhythmLoggingInterstitialCustomEvent as the
 * class to wrap, while reporting WBRInterstitialCustomEvent. It is the second link in the Rhythm
 * chain, after the precache proxy.
 */
package com.mopub.mobileads.rhythm;

import com.mopub.mobileads.AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.WBRInterstitialCustomEvent;

public class RhythmCachedAdFailoverInterstitialCustomEvent extends AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy {
    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return RhythmLoggingInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return WBRInterstitialCustomEvent.class;
    }

}
