/*
 * Supplies AbstractCustomEventBannerLoggingProxy with its wrapped banner and the class it reports
 * itself as.
 */
package com.mopub.mobileads.googleadmob;

import com.mopub.mobileads.AbstractCustomEventBannerLoggingProxy;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MPGoogleAdMobBannerCustomEvent;

public class GoogleAdMobLoggingBannerCustomEvent extends AbstractCustomEventBannerLoggingProxy {

    @Override
    public CustomEventBanner instantiateUnderlyingCustomEventBannerSubclass() {
        // Wraps the loading-failure banner event, so each call yields a fresh chain ending in
        // SimpleGoogleAdMobBannerCustomEvent.
        return new GoogleAdMobLoadingFailureBannerCustomEvent();
    }

    @Override
    public Class<? extends CustomEventBanner> getApparentClass() {
        return MPGoogleAdMobBannerCustomEvent.class;
    }
}
