/*
 * Loads a 320x50 banner through the MBS SDK and passes the result back to the banner listener.
 * loadBanner stores the listener, builds an MBSAdView whose callbacks report success or no-fill,
 * then sends one request. It adds the saved device location when there is one and uses the banner
 * ID from the current ad configuration. onInvalidate tears the view down.
 */
package com.mopub.mobileads.rb;

import android.content.Context;
import android.location.Location;

import com.mopub.mobileads.BaseCustomEventBanner;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBRBBannerCustomEvent;
import com.rfm.sdk.MBSAdRequest;
import com.rfm.sdk.MBSAdView;
import com.rfm.sdk.MBSAdViewListener;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.banner.BannerAdLogEventController;
import com.renvifen.core.util.Preferences;

import java.util.Map;

public class SimpleRBBannerCustomEvent extends BaseCustomEventBanner {

    /**
     * Created in loadBanner; stays null until then, which is why onInvalidate checks it.
     */
    MBSAdView adView;
    /**
     * The callbacks read this field when they fire, not when the view is built, so they always
     * report to the listener stored most recently.
     */
    CustomEventBanner.CustomEventBannerListener mListener;

    @Override
    protected void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored before the view is created so that any callback from the request finds a listener
        // to call.
        this.mListener = customEventBannerListener;

        adView = new MBSAdView(context, new MBSAdViewListener() {
            @Override
            public void onAdRequested(MBSAdView mbsAdView, String s, boolean b) {

            }

            @Override
            public void onAdReceived(MBSAdView mbsAdView) {
                // The loaded MBS view itself is handed over as the banner to display.
                mListener.onBannerLoaded(mbsAdView);
            }

            @Override
            public void onAdFailed(MBSAdView mbsAdView) {
                // The failure is logged under WBRBBannerCustomEvent, so logs show the apparent
                // class rather than this one, and it is always reported as NO_FILL.
                BannerAdLogEventController.logNetworkLogAdLogEvent(WBRBBannerCustomEvent.class, "no fill");
                mListener.onBannerFailed(MoPubErrorCode.NO_FILL);
            }

            @Override
            public void onAdStateChangeEvent(MBSAdView mbsAdView, MBSAdViewListener.MBSAdViewEvent mbsAdViewEvent) {

            }
        });
        MBSAdRequest mbsAdRequest = new MBSAdRequest();
        mbsAdRequest.setAdDimensionParams(320.0F, 50.0F);

        // Location is optional: when Preferences has none, the request goes out without it.
        Location loc = Preferences.getInstance().getLocation();
        if (loc != null) {
            mbsAdRequest.setLocation(loc);
        }

        mbsAdRequest.setMBSParams("http://mrp.rubiconproject.com/", "YOUR_RFM_PUBLISHER_ID", AdConfig.getCurrentConfiguration().getRBannerId());

        // The listener above is already attached, so every outcome of this request reaches it.
        adView.requestMBSAd(mbsAdRequest);
    }

    @Override
    protected void onInvalidate() {
        if (adView != null) {
            adView.mbsAdViewDestroy();
        }
    }
}
