package com.mopub.mobileads;

import com.mopub.mobileads.millennial.SimpleMillennialBannerCustomEvent;

/**
 * A Millennial banner custom event class: logs and loads a plain Millennial banner.
 */
public class MPMillennialBannerCustomEvent extends AbstractCustomEventBannerLoggingProxy {
    @Override
    public Class<? extends CustomEventBanner> getApparentClass() {
        return MPMillennialBannerCustomEvent.class;
    }

    @Override
    public CustomEventBanner instantiateUnderlyingCustomEventBannerSubclass() {
        return new SimpleMillennialBannerCustomEvent();
    }
}
