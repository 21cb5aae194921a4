/*
 * Supplies the two hooks of the logging proxy: the class this network is reported under, and a
 * factory that returns a new SimpleAmazonBannerCustomEvent on every call.
 */
package com.mopub.mobileads.amazon;

import com.mopub.mobileads.AbstractCustomEventBannerLoggingProxy;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.WBABannerCustomEvent;

/**
 * Logs and loads a plain Amazon banner, reported as WBABannerCustomEvent.
 */
public class AmazonLoggingBannerCustomEvent extends AbstractCustomEventBannerLoggingProxy {
    @Override
    public Class<? extends CustomEventBanner> getApparentClass() {
        return WBABannerCustomEvent.class;
    }

    @Override
    public CustomEventBanner instantiateUnderlyingCustomEventBannerSubclass() {
        return new SimpleAmazonBannerCustomEvent();
    }
}
