/*
 * Supplies the two hooks of the logging proxy: the class this network is reported under, and a
 * factory that returns a new SimpleAppLovinBannerCustomEvent on every call.
 */
package com.mopub.mobileads.applovin;

import com.mopub.mobileads.AbstractCustomEventBannerLoggingProxy;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.WBALBannerCustomEvent;

/**
 * Logs and loads a plain AppLovin banner, reported as WBALBannerCustomEvent.
 */
public class AppLovinLoggingBannerCustomEvent extends AbstractCustomEventBannerLoggingProxy {
    @Override
    public Class<? extends CustomEventBanner> getApparentClass() {
        return WBALBannerCustomEvent.class;
    }

    @Override
    public CustomEventBanner instantiateUnderlyingCustomEventBannerSubclass() {
        return new SimpleAppLovinBannerCustomEvent();
    }
}
