/*
 * Adds nothing to RBLoggingBannerCustomEvent and only exposes it under this name.
 */
package com.mopub.mobileads;

import com.mopub.mobileads.rb.RBLoggingBannerCustomEvent;

public class WBRBBannerCustomEvent extends RBLoggingBannerCustomEvent {
}
