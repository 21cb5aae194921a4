/*
 * Supplies AbstractCustomEventBannerSwitchBannerLoadingFailureProxy with a wrapped banner instance
 * and the class it reports itself as.
 */
package com.mopub.mobileads.googleadmob;

import com.mopub.mobileads.AbstractCustomEventBannerSwitchBannerLoadingFailureProxy;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MPGoogleAdMobBannerCustomEvent;

public class GoogleAdMobLoadingFailureBannerCustomEvent extends AbstractCustomEventBannerSwitchBannerLoadingFailureProxy {

    @Override
    public CustomEventBanner instantiateUnderlyingCustomEventBannerSubclass() {
        // Builds a new instance on each call; this is the innermost link of the banner chain begun
        // by GoogleAdMobLoggingBannerCustomEvent.
        return new SimpleGoogleAdMobBannerCustomEvent();
    }

    @Override
    public Class<? extends CustomEventBanner> getApparentClass() {
        return MPGoogleAdMobBannerCustomEvent.class;
    }
}
