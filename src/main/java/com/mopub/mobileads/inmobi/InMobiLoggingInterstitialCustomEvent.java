/*
 * Puts the InMobi logging proxy in front of the loading-failure proxy. Its underlying event is
 * InMobiLoadingFailureInterstitialCustomEvent, which in turn wraps
 * SimpleInMobiInterstitialCustomEvent, and both proxies report InMobiInterstitial as the apparent
 * class.
 */
package com.mopub.mobileads.inmobi;

import com.mopub.mobileads.AbstractCustomEventInterstitialLoggingProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.InMobiInterstitial;

public class InMobiLoggingInterstitialCustomEvent extends AbstractCustomEventInterstitialLoggingProxy {
    private static final String TAG = InMobiLoggingInterstitialCustomEvent.class.getCanonicalName();

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return InMobiLoadingFailureInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return com.mopub.mobileads.InMobiInterstitial.class;
    }

}
