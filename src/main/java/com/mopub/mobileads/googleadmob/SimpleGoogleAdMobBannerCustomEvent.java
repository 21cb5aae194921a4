package com.mopub.mobileads.googleadmob;

import com.mopub.mobileads.GoogleAdMobBanner;

/**
 * The plain AdMob banner: MoPub's own AdMob banner adapter, under the name the failure proxy
 * builds.
 */
public class SimpleGoogleAdMobBannerCustomEvent extends GoogleAdMobBanner {
}
