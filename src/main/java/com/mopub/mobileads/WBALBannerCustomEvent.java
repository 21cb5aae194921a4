package com.mopub.mobileads;

import com.mopub.mobileads.applovin.AppLovinLoggingBannerCustomEvent;

/**
 * An AppLovin banner custom event class.
 */
public class WBALBannerCustomEvent extends AppLovinLoggingBannerCustomEvent {
}
