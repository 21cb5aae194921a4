package com.mopub.mobileads;

import com.mopub.mobileads.amazon.AmazonLoggingBannerCustomEvent;

/**
 * An Amazon banner custom event class.
 */
public class WBABannerCustomEvent extends AmazonLoggingBannerCustomEvent {
}
