/*
 * Loads a MoPub medium-rectangle banner in a MoPubView and presents it as an interstitial.
 * loadInterstitial needs an Activity context, then configures the view with test mode, the stored
 * location, the AdConfig ad unit id and keywords. Loaded and failed view callbacks are forwarded
 * to the MoPub interstitial listener. showInterstitial hands the view and a dismissal listener to
 * MoPubInterstitialAdManager's static setters, then asks BaseActivity.showMedRectAd to display it,
 * and onInvalidate destroys the view.
 */
package com.mopub.mobileads.mopubmedrect;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.mopub.mobileads.BaseCustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.WBMPMInterstitialCustomEvent;
import com.renvifen.core.ads.AdLogger;
import com.renvifen.core.ads.MoPubInterstitialAdManager;
import com.renvifen.core.ads.MoPubKeywords;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.Map;

public class SimpleMoPubMedRectInterstitialCustomEvent extends BaseCustomEventInterstitial {
    /**
     * Created on each load with an Activity; it stays null when no load got one, and
     * showInterstitial dereferences it without a check.
     */
    private MoPubView moPubView;

    /**
     * Read by the view callbacks at call time, so they report to the listener of the latest load.
     */
    private CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener;

    /**
     * Read on every load, so a configuration change takes effect on the next load.
     */
    private static String getMoPubMedRectId() {
        return AdConfig.getCurrentConfiguration().getMopubMedrectId();
    }

    @Override
    protected void loadInterstitial(
            final Context context, final CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
            final Map<String, Object> localExtras, final Map<String, String> serverExtras
    ) {
        this.customEventInterstitialListener = customEventInterstitialListener;
        // the MoPubView needs an Activity
        if (!(context instanceof Activity)) {
            // Returns without creating a view, so moPubView keeps whatever an earlier load left,
            // or null.
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            final Activity activity = (Activity) context;
            moPubView = new MoPubView(activity);
            moPubView.setTesting(Config.isTestMode());

            final Location location = Preferences.getInstance(30000L).getLocation();
            // A null location simply leaves the view without one.
            if (location != null) {
                moPubView.setLocation(location);
            }

            final String moPubMedRectId = getMoPubMedRectId();
            moPubView.setAdUnitId(moPubMedRectId);

            // A new keyword set is built on each load and passed as its string form.
            final MoPubKeywords moPubKeywords = new MoPubKeywords();
            moPubView.setKeywords(moPubKeywords.toString());


            moPubView.setOnAdWillLoadListener(new MoPubView.OnAdWillLoadListener() {
                @Override
                public void OnAdWillLoad(final MoPubView view, final String url) {
                    // do nothing
                }
            });

            moPubView.setOnAdLoadedListener(new MoPubView.OnAdLoadedListener() {
                @Override
                public void OnAdLoaded(final MoPubView view) {
                    AdLogger.d("MoPub", "loaded MoPub med rect interstitial!");
                    SimpleMoPubMedRectInterstitialCustomEvent.this.customEventInterstitialListener.onInterstitialLoaded();
                }
            });
            moPubView.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {
                @Override
                public void OnAdFailed(final MoPubView view) {
                    // The callback carries no reason, so every failure is reported as UNSPECIFIED.
                    SimpleMoPubMedRectInterstitialCustomEvent.this.customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                }
            });

            AdLogger.d("MoPub", "MoPub med rect ready for late precaching.");
            // The outcome arrives through the loaded and failed listeners set above; the load log
            // event is written once the call returns.
            moPubView.loadAd();
            InterstitialAdLogEventController.logInternalLoadLogEvent(WBMPMInterstitialCustomEvent.class);
        }
    }

    @Override
    protected void showInterstitial() {
        // The click listener is registered only at show time, not during load.
        moPubView.setOnAdClickedListener(new MoPubView.OnAdClickedListener() {
            @Override
            public void OnAdClicked(final MoPubView view) {
                customEventInterstitialListener.onInterstitialClicked();
            }
        });

        final MoPubInterstitialAdManager.AdDismissedListener adDismissedListener = new MoPubInterstitialAdManager.AdDismissedListener() {
            @Override
            public void onAdDismissed() {
                customEventInterstitialListener.onInterstitialDismissed();
            }
        };
        // Static setters, so each show replaces the dismissal listener and content view left by an
        // earlier one.
        MoPubInterstitialAdManager.setAdDismissedListener(adDismissedListener);
        MoPubInterstitialAdManager.setAdContentView(moPubView);

        // When showMedRectAd returns false, the listener gets INTERNAL_ERROR instead of shown.
        if (!BaseActivity.showMedRectAd()) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
        } else {
            customEventInterstitialListener.onInterstitialShown();
        }
    }

    @Override
    protected void onInvalidate() {
        AdLogger.d("MoPub", "in onInvalidate() for MoPub MedRect interstitial.");
        // Null when no load ever received an Activity.
        if (moPubView != null) {
            moPubView.destroy();
        }
    }
}
