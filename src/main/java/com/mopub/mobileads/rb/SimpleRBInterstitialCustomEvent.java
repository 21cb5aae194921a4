/*
 * Loads a 320x250 medium-rectangle ad through the MBS SDK and shows it as an interstitial.
 * loadInterstitial builds an MBSAdView whose callbacks report loaded or no-fill to the inherited
 * listener field, then sends the request and logs an internal load event. showInterstitial puts
 * that same view into MoPubInterstitialAdManager as its content, registers a dismiss hook and asks
 * BaseActivity to show the medium rectangle. So loadInterstitial has to run before
 * showInterstitial, because both share adView. onInvalidate destroys the view.
 */
package com.mopub.mobileads.rb;

import android.content.Context;
import android.location.Location;

import com.mopub.mobileads.BaseCustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBRBInterstitialCustomEvent;
import com.rfm.sdk.MBSAdRequest;
import com.rfm.sdk.MBSAdView;
import com.rfm.sdk.MBSAdViewListener;
import com.renvifen.core.ads.MoPubInterstitialAdManager;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Preferences;

import java.util.Map;

public class SimpleRBInterstitialCustomEvent extends BaseCustomEventInterstitial {
    private static final String TAG = SimpleRBInterstitialCustomEvent.class.getCanonicalName();
    /**
     * Set by loadInterstitial and used again by showInterstitial as the content shown on screen.
     */
    MBSAdView adView;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // The callbacks and showInterstitial read the inherited customEventInterstitialListener
        // field, not the parameter, so they depend on the state this base call works with.
        super.loadInterstitial(context, customEventInterstitialListener, localExtras, serverExtras);


        adView = new MBSAdView(context, new MBSAdViewListener() {
            @Override
            public void onAdRequested(MBSAdView mbsAdView, String s, boolean b) {

            }

            @Override
            public void onAdReceived(MBSAdView mbsAdView) {
                // The outer-class prefix makes sure the inherited listener field is used from
                // inside the anonymous listener.
                SimpleRBInterstitialCustomEvent.this.customEventInterstitialListener.onInterstitialLoaded();
            }

            @Override
            public void onAdFailed(MBSAdView mbsAdView) {
                // Logged under WBRBInterstitialCustomEvent, the apparent class, and always
                // reported as NO_FILL no matter why the SDK failed.
                InterstitialAdLogEventController.logNetworkLogAdLogEvent(WBRBInterstitialCustomEvent.class, "no fill");
                SimpleRBInterstitialCustomEvent.this.customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
            }

            @Override
            public void onAdStateChangeEvent(MBSAdView mbsAdView, MBSAdViewListener.MBSAdViewEvent mbsAdViewEvent) {

            }
        });
        MBSAdRequest mbsAdRequest = new MBSAdRequest();
        // Medium-rectangle size, matched by the RMedRect ID used below, unlike the 320x50 banner.
        mbsAdRequest.setAdDimensionParams(320.0F, 250.0F);

        Location loc = Preferences.getInstance().getLocation();
        if (loc != null) {
            mbsAdRequest.setLocation(loc);
        }

        mbsAdRequest.setMBSParams("http://mrp.rubiconproject.com/", "YOUR_RFM_PUBLISHER_ID", AdConfig.getCurrentConfiguration().getRMedRectId());

        adView.requestMBSAd(mbsAdRequest);
        // Logged only after the request call has returned without throwing.
        InterstitialAdLogEventController.logInternalLoadLogEvent(WBRBInterstitialCustomEvent.class);
    }

    @Override
    protected void showInterstitial() {
        // Dismissal reaches the listener only through this hook, and only when
        // MoPubInterstitialAdManager calls it.
        MoPubInterstitialAdManager.AdDismissedListener adDismissedListener = new MoPubInterstitialAdManager.AdDismissedListener() {
            @Override
            public void onAdDismissed() {
                customEventInterstitialListener.onInterstitialDismissed();
            }
        };
        MoPubInterstitialAdManager.setAdDismissedListener(adDismissedListener);
        // The view must be set as content before showMedRectAd runs, since that call shows
        // whatever content was set.
        MoPubInterstitialAdManager.setAdContentView(adView);

        // Shown is reported only after showMedRectAd succeeds. If that returns false, only a
        // failure is reported.
        if (!BaseActivity.showMedRectAd()) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
        } else {
            customEventInterstitialListener.onInterstitialShown();
        }
    }

    @Override
    protected void onInvalidate() {
        // Releases the SDK view that loadInterstitial created.
        adView.mbsAdViewDestroy();
    }
}
