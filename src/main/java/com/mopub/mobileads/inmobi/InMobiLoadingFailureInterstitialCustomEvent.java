/*
 * Sets up the loading-failure switch proxy for InMobi. It wraps
 * SimpleInMobiInterstitialCustomEvent, the adapter that calls the InMobi SDK, and reports
 * InMobiInterstitial as its apparent class, the same class the InMobi logging proxy reports.
 */
package com.mopub.mobileads.inmobi;

import com.mopub.mobileads.AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.InMobiInterstitial;

public class InMobiLoadingFailureInterstitialCustomEvent extends
        AbstractCustomEventInterstitialSwitchInterstitialLoadingFailureProxy {
    private static final String TAG = InMobiLoadingFailureInterstitialCustomEvent.class
            .getCanonicalName();

    @Override
    public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
        return SimpleInMobiInterstitialCustomEvent.class;
    }

    @Override
    public Class<? extends CustomEventInterstitial> getApparentClass() {
        return com.mopub.mobileads.InMobiInterstitial.class;
    }

}
