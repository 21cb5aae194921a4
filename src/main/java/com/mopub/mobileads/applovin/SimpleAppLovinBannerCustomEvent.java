/*
 * Runs the base class's loadBanner, then builds a BANNER-size AppLovin view for the Activity and
 * starts its load. The load listener reports a received ad by passing the view itself, and reports
 * any failure as NETWORK_NO_FILL. onInvalidate removes that listener, so a load still in flight
 * reports nothing afterwards.
 */
package com.mopub.mobileads.applovin;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.mopub.mobileads.BaseCustomEventBanner;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * Loads one AppLovin banner and hands its view to the listener.
 */
public class SimpleAppLovinBannerCustomEvent extends BaseCustomEventBanner {
    private AppLovinAdView adView;

    @Override
    protected void loadBanner(Context context, final CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        super.loadBanner(context, customEventBannerListener, localExtras, serverExtras);
        // The context must be an Activity; any other context throws ClassCastException here.
        Activity activity = (Activity) context;
        adView = new AppLovinAdView(AppLovinSdk.getInstance(activity), AppLovinAdSize.BANNER, activity);
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                customEventBannerListener.onBannerLoaded(adView);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        });
        // Started only after the listener is set, so its outcome is delivered to it.
        adView.loadNextAd();
    }

    @Override
    protected void onInvalidate() {
        if (adView != null) {
            adView.setAdLoadListener(null);
        }
    }
}
