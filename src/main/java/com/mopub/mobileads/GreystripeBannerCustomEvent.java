/*
 * Loading runs the base class's loadBanner first, picks the id from AdConfig, then builds a
 * Greystripe view and refreshes it. Its listener maps a fetch to onBannerLoaded, a fetch failure
 * to onBannerFailed and a clickthrough to onBannerClicked, and ignores dismissal.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.util.Config;

import java.util.Map;

/**
 * A Greystripe banner custom event class: fetches one Greystripe banner (the Kindle id on Kindle
 * devices) and hands its view to the listener.
 */
public class GreystripeBannerCustomEvent extends BaseCustomEventBanner {
    private GSMobileBannerAdView adView;

    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        super.loadBanner(context, customEventBannerListener, localExtras, serverExtras);
        String id = Config.isKindle() ? AdConfig.getCurrentConfiguration().getGreystripeKindleId()
                : AdConfig.getCurrentConfiguration().getGreystripeId();
        // The context must be an Activity; any other context throws ClassCastException here.
        adView = new GSMobileBannerAdView((Activity) context, id);
        adView.addListener(new GSAdListener() {
            @Override
            public void onFailedToFetchAd(GSAd gsAd, GSAdErrorCode gsAdErrorCode) {
                // Every Greystripe error code is reported the same way, as NETWORK_NO_FILL.
                customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }

            @Override
            public void onFetchedAd(GSAd gsAd) {
                customEventBannerListener.onBannerLoaded(adView);
            }

            @Override
            public void onAdDismissal(GSAd gsAd) {
            }

            @Override
            public void onAdClickthrough(GSAd gsAd) {
                customEventBannerListener.onBannerClicked();
            }
        });
        // The fetch starts only after the listener is added, so the callbacks above receive its
        // outcome.
        adView.refresh();
    }

    @Override
    protected void onInvalidate() {
        adView = null;
    }
}
