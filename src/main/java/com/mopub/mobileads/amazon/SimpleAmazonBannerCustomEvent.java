/*
 * Loads an Amazon 320x50 banner for MoPub and turns the Amazon listener callbacks into MoPub
 * banner callbacks. loadBanner picks the app key, creates the AdLayout, attaches a listener and
 * starts the request. The layout is kept in a field so onInvalidate can destroy it. Load failures
 * are mapped to MoPub error codes and also written to the banner ad log.
 */
package com.mopub.mobileads.amazon;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBABannerCustomEvent;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.banner.BannerAdLogEventController;

import java.util.Map;

public class SimpleAmazonBannerCustomEvent extends CustomEventBanner {
    private static final String TAG = SimpleAmazonBannerCustomEvent.class.getCanonicalName();

    private static final String AD_UNIT_ID_KEY = "adUnitID";

    /**
     * Null until loadBanner runs with an Activity context, which is why onInvalidate checks it.
     */
    AdLayout adLayout;

    private String getAppKey() {
        return AdConfig.getCurrentConfiguration().getAmazonAppKey();
    }

    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            String appKey;
            // A server-side adUnitID value takes priority and is used as the app key; only without
            // it is the configured Amazon app key used.
            if (serverExtras.containsKey(AD_UNIT_ID_KEY)) {
                appKey = serverExtras.get(AD_UNIT_ID_KEY);
            } else {
                appKey = this.getAppKey();
            }
            // This is a static call, so the key is not tied to this layout; it is set before the
            // layout is created and loaded.
            AdRegistration.setAppKey(appKey);
            // The size is always 320x50, whatever size the caller may want.
            adLayout = new AdLayout(activity, AdSize.SIZE_320x50);
            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
                    // The loaded AdLayout itself is handed to MoPub as the banner view.
                    customEventBannerListener.onBannerLoaded(adLayout);
                }

                @Override
                public void onAdExpanded(AdLayout adLayout) {
                    customEventBannerListener.onBannerExpanded();
                }

                @Override
                public void onAdCollapsed(AdLayout adLayout) {
                    customEventBannerListener.onBannerCollapsed();
                }

                @Override
                public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
                    AdError.ErrorCode errorCode = adError.getCode();
                    String errorMessage = adError.getMessage();
                    String errorDescription = "";
                    // Codes not matched below keep UNSPECIFIED and an empty description, so the
                    // log text then starts with ": ". For example, NO_FILL with message "m" gives
                    // NETWORK_NO_FILL and logs "no fill: m".
                    MoPubErrorCode moPubErrorCode = MoPubErrorCode.UNSPECIFIED;
                    switch (errorCode) {
                        case NETWORK_ERROR:
                            errorDescription = "network error";
                            moPubErrorCode = MoPubErrorCode.NETWORK_TIMEOUT;
                            break;
                        case NO_FILL:
                            errorDescription = "no fill";
                            moPubErrorCode = MoPubErrorCode.NETWORK_NO_FILL;
                            break;
                        case INTERNAL_ERROR:
                            errorDescription = "internal error";
                            moPubErrorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            break;
                        case REQUEST_ERROR:
                            errorDescription = "network error";
                            moPubErrorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            break;
                    }
                    // MoPub is notified before the failure is logged.
                    customEventBannerListener.onBannerFailed(moPubErrorCode);
                    BannerAdLogEventController.logNetworkLogAdLogEvent(WBABannerCustomEvent.class, errorDescription + ": " + errorMessage);
                }
            };
            adLayout.setListener(adListener);
            AdTargetingOptions adTargetingOptions = new AdTargetingOptions();
            // Default targeting options are used, with no extra settings.
            adLayout.loadAd(adTargetingOptions);
        } else {
            // A non-Activity context fails at once and no layout is created, so adLayout stays
            // null.
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        if (adLayout != null) {
            adLayout.destroy();
        }
    }


}
