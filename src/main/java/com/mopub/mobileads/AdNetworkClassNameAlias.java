/*
 * Turns ad adapter classes into short display names using two static lookup tables, one for
 * interstitial adapters and one for banner adapters. A class found in its table gets the stored
 * name. Any other class falls back to its canonical Java name.
 */
package com.mopub.mobileads;

import java.util.HashMap;
import java.util.Map;

public class AdNetworkClassNameAlias {
	/**
	 * The interstitial map is created at its declaration, so it already exists when the static
	 * block below fills it. The maps are public and mutable, so entries added elsewhere change
	 * what the lookup methods return.
	 */
	public static final Map<Class<? extends CustomEventInterstitial>, String> mapFromInterstitialClassToAlias = new HashMap<Class<? extends CustomEventInterstitial>, String>();
	/**
	 * The banner map is assigned only inside the static block, before its entries are added.
	 */
	public static final Map<Class<? extends CustomEventBanner>, String> mapFromBannerClassToAlias;
	static {
		mapFromInterstitialClassToAlias.put(WBAInterstitialCustomEvent.class, "Amazon");
		mapFromInterstitialClassToAlias.put(WBALInterstitialCustomEvent.class, "App Lovin");
		mapFromInterstitialClassToAlias.put(WBASInterstitialCustomEvent.class, "MiveTo");
		mapFromInterstitialClassToAlias.put(MPGoogleAdMobInterstitialCustomEvent.class, "Ad Mob");
		mapFromInterstitialClassToAlias.put(GreystripeInterstitialCustomEvent.class, "Greystripe");
		mapFromInterstitialClassToAlias.put(MPMillennialInterstitialCustomEvent.class, "Millennial");
		mapFromInterstitialClassToAlias.put(WBMPMInterstitialCustomEvent.class, "MoPub Med Rect");
		mapFromInterstitialClassToAlias.put(WBRInterstitialCustomEvent.class, "Rhythm");
		mapFromInterstitialClassToAlias.put(WBAFInterstitialCustomEvent.class, "Applifier");
		mapFromInterstitialClassToAlias.put(WBRBInterstitialCustomEvent.class, "Rubicon");
		mapFromInterstitialClassToAlias.put(InMobiInterstitial.class, "InMobi");
		mapFromInterstitialClassToAlias.put(WBASPInterstitialCustomEvent.class, "Tordetec");
		
		mapFromBannerClassToAlias = new HashMap<Class<? extends CustomEventBanner>, String>();
		mapFromBannerClassToAlias.put(WBABannerCustomEvent.class, "Amazon");
		mapFromBannerClassToAlias.put(WBALBannerCustomEvent.class, "App Lovin");
		mapFromBannerClassToAlias.put(MPGoogleAdMobBannerCustomEvent.class, "Ad Mob");
		mapFromBannerClassToAlias.put(GreystripeBannerCustomEvent.class, "Greystripe");
		mapFromBannerClassToAlias.put(MPMillennialBannerCustomEvent.class, "Millennial");
		mapFromBannerClassToAlias.put(WBRBBannerCustomEvent.class, "Rubicon");
		mapFromBannerClassToAlias.put(InMobiBanner.class, "InMobi");
	}
	
	/**
	 * Example: `InMobiInterstitial.class` returns its stored name. An adapter class not in the map
	 * returns something like "com.mopub.mobileads.SomeAdapter".
	 */
	public static String aliasForInterstitialClass(Class<? extends CustomEventInterstitial> interstitialClass) {
		String alias;
		if (mapFromInterstitialClassToAlias.containsKey(interstitialClass)) {
			alias = mapFromInterstitialClassToAlias.get(interstitialClass);
		} else {
			// `getCanonicalName` returns null for local and anonymous classes, so the result can
			// be null for those.
			alias = interstitialClass.getCanonicalName();
		}
		return alias;
	}
	
	/**
	 * Uses the same lookup and fallback as `aliasForInterstitialClass`, but against the banner
	 * map.
	 */
	public static String aliasForBannerClass(Class<? extends CustomEventBanner> bannerClass) {
		String alias;
		if (mapFromBannerClassToAlias.containsKey(bannerClass)) {
			alias = mapFromBannerClassToAlias.get(bannerClass);
		} else {
			alias = bannerClass.getCanonicalName();
		}
		return alias;
	}
}
