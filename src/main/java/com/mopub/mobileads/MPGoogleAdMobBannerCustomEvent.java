/*
 * Adds nothing to GoogleAdMobBanner; it only exposes it under this class name.
 */
package com.mopub.mobileads;

public class MPGoogleAdMobBannerCustomEvent extends GoogleAdMobBanner {
}
