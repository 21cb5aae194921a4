/*
 * Supplies the two hooks of the logging proxy: the class this network is reported under, and a
 * factory that returns a new SimpleRBBannerCustomEvent on every call.
 */
package com.mopub.mobileads.rb;

import com.mopub.mobileads.AbstractCustomEventBannerLoggingProxy;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.WBRBBannerCustomEvent;

/**
 * Logs and loads a plain Rubicon banner, reported as WBRBBannerCustomEvent.
 */
public class RBLoggingBannerCustomEvent extends AbstractCustomEventBannerLoggingProxy {
    @Override
    public Class<? extends CustomEventBanner> getApparentClass() {
        return WBRBBannerCustomEvent.class;
    }

    @Override
    public CustomEventBanner instantiateUnderlyingCustomEventBannerSubclass() {
        return new SimpleRBBannerCustomEvent();
    }
}
