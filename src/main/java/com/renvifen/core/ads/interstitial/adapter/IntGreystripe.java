/*
 * Adapter for Greystripe fullscreen ads that picks the ad ID by device type and acts as its own
 * Greystripe listener. init creates the ad and registers the listener, loadInterstitial fetches,
 * and showInterstitial displays the ad only if it is ready. All three need init to have run first.
 * If the ad is not ready at show time, the adapter reports failure and asks InterstitialManager
 * for a failover. A failed fetch only reports failure.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

public class IntGreystripe extends BaseInterstitialAdapter implements GSAdListener {
    private static final String TAG = IntGreystripe.class.getCanonicalName();

    public String getTAG() { return TAG; }

    private GSFullscreenAd mGreystripeInterstitial;

    @Override
    public void init() {
        super.init();
        Activity activity = InterstitialManager.getInstance().getActivity();

        // Kindle devices use their own Greystripe ID
        if(Config.isKindle()) {
            analytics(AdEvent.Stage.INIT, "kindle");
            mGreystripeInterstitial = new GSFullscreenAd(activity, AdConfig.getCurrentConfiguration().getGreystripeKindleId());
        }
        else {
            analytics(AdEvent.Stage.INIT, "not_kindle");
            mGreystripeInterstitial = new GSFullscreenAd(activity, AdConfig.getCurrentConfiguration().getGreystripeId());
        }
        // Registering this object routes fetch results, clicks and dismissals to the callbacks
        // below.
        mGreystripeInterstitial.addListener(this);
    }
    @Override
    public void loadInterstitial() {
        super.loadInterstitial();
        mGreystripeInterstitial.fetch();
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        if (mGreystripeInterstitial.isAdReady()) {
            // Success is reported before display() is called.
            onSuccess();
            mGreystripeInterstitial.display();
        } else {
            analytics(AdEvent.Stage.SHOW, "failure/not_ready");
            // The not-ready event reuses the MoPub not-ready analytics key and is told apart by
            // the provider parameter.
            Application.getAnalytics().log(Analytics.ADS_MOPUB_Not_Ready, new Params().put("provider", "greystripe"));
            onFailure();
            InterstitialManager.getInstance().showFailover();
        }
    }

    @Override
    public void onFailedToFetchAd(GSAd gsAd, GSAdErrorCode gsAdErrorCode) {
        analytics(AdEvent.Stage.LOAD, "failure/failed_to_fetch");
        // No failover is requested here. Only showInterstitial requests one.
        onFailure();
    }

    @Override
    public void onFetchedAd(GSAd gsAd) {
        // A fetched ad is only logged. Readiness is checked again through isAdReady at show time.
        analytics(AdEvent.Stage.LOAD, "fetched_ad");
    }

    @Override
    public void onAdClickthrough(GSAd gsAd) {
        analytics(AdEvent.Stage.SHOW, "clickthrough");
    }

    @Override
    public void onAdDismissal(GSAd gsAd) {
        analytics(AdEvent.Stage.SHOW, "dismissal");
    }
}
