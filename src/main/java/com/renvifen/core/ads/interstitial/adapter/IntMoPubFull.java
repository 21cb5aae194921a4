/*
 * Adapter for MoPub fullscreen interstitials. init creates the interstitial with the configured
 * ID, enables testing when Config is in test mode, sets keywords and normal location awareness,
 * and attaches the listener. Load and show use the object that init created. showInterstitial
 * reports success and shows the ad only when MoPub says it is ready; otherwise it reports failure
 * and requests a failover.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.MoPubKeywords;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

public class IntMoPubFull extends BaseInterstitialAdapter {

    private static final String TAG = IntMoPubFull.class.getCanonicalName();

    public String getTAG() { return TAG; }

    private MoPubInterstitial mMoPubFullscreen;

    @Override
    public void init() {
        super.init();
        Activity activity = InterstitialManager.getInstance().getActivity();
        mMoPubFullscreen = new MoPubInterstitial(activity, AdConfig.getCurrentConfiguration().getMopubFullscreenId());
        if (Config.isTestMode()) {
            mMoPubFullscreen.setTesting(true);
        }
        MoPubKeywords keywords = new MoPubKeywords();
        // The keywords come from a new MoPubKeywords object turned into a string.
        mMoPubFullscreen.setKeywords(keywords.toString());
        mMoPubFullscreen.setLocationAwareness(MoPubView.LocationAwareness.LOCATION_AWARENESS_NORMAL);
        // _mpListener is set by a field initializer, so it already exists when init runs, even
        // though it is declared further down.
        mMoPubFullscreen.setListener(_mpListener);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The null check lets invalidate run even if init never created the interstitial.
        if (mMoPubFullscreen != null) {
            mMoPubFullscreen.destroy();
        }
    }

    @Override
    public void loadInterstitial() {
        super.loadInterstitial();
        // Load results arrive in _mpListener, but showInterstitial decides by calling isReady
        // rather than by relying on those results.
        mMoPubFullscreen.load();
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        // only successfully at this point if the ad is ready
        if (mMoPubFullscreen.isReady()) {
            onSuccess();
            mMoPubFullscreen.show();
        } else {
            analytics(AdEvent.Stage.SHOW, "failure/not_ready");
            Application.getAnalytics().log(Analytics.ADS_MOPUB_Not_Ready, new Params().put("provider", "mopubfullscreen"));
            onFailure();
            InterstitialManager.getInstance().showFailover();
        }
    }

    private MoPubInterstitial.MoPubInterstitialListener _mpListener = new MoPubInterstitial.MoPubInterstitialListener() {
        @Override
        public void OnInterstitialLoaded() {
            analytics(AdEvent.Stage.LOAD, "interstitial_loaded");
        }

        @Override
        public void OnInterstitialFailed() {
            analytics(AdEvent.Stage.LOAD, "failure/interstitial_failed");
            // A load failure reports failure but requests no failover. A failover is requested
            // only in showInterstitial.
            onFailure();
        }
    };
}
