/*
 * Puts the Millennial logging proxy in front of MillennialLoadingFailureInterstitialCustomEvent,
 * and reports MPMillennialInterstitialCustomEvent as the apparent class, like the proxy it wraps.
 */
package com.mopub.mobileads.millennial;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MPMillennialInterstitialCustomEvent;

public class MillennialLoggingInterstitialCustomEvent extends
        AbstractCustomEventInterstitialLoggingProxy {

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return MillennialLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return MPMillennialInterstitialCustomEvent.class;
    }

}
