/*
 * Failover manager for banners: each call to the factory method creates a fresh
 * RBLoggingBannerCustomEvent for its base class.
 */
package com.mopub.mobileads.rb;

import com.mopub.mobileads.AbstractSimpleBannerFailoverManager;
import com.mopub.mobileads.CustomEventBanner;

public class RBSimpleBannerFailoverManager extends AbstractSimpleBannerFailoverManager {
    @Override
    public CustomEventBanner instantiateFailoverCustomEventBannerSubclass() {
        return new RBLoggingBannerCustomEvent();
    }
}
