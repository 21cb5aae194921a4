/*
 * Wraps a Rhythm interstitial view so the shared interstitial flow can init, load, cache and show
 * it. init builds the view on the manager's activity, picks an app id by device kind and asks for
 * a first ad. The listener callbacks then set or clear mIsLoaded, and loadInterstitial, cache and
 * showInterstitial read that flag to decide whether to request, report or display. A show with no
 * ready ad reports failure and hands off to the manager's failover.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;
import android.util.Log;

import com.rhythmnewmedia.sdk.AdParameters;
import com.rhythmnewmedia.sdk.NoAdReason;
import com.rhythmnewmedia.sdk.display.AdEventListener;
import com.rhythmnewmedia.sdk.display.AdView;
import com.rhythmnewmedia.sdk.display.InterstitialAdView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.GameContext;

/**
 * Interstitial adapter around the Rhythm InterstitialAdView. Readiness lives in mIsLoaded: only
 * onAdReady sets it, and onNoAdReceived or showing the ad clears it.
 */
public class IntRhythm extends BaseInterstitialAdapter {

	private InterstitialAdView mRhythm;
	/**
	 * Set true only by onAdReady, and cleared before each show and on a failed load, so one ready
	 * ad allows at most one show.
	 */
	private boolean mIsLoaded;
	private static final String TAG = IntRhythm.class.getCanonicalName();

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	public void init() {
		super.init();
		Activity activity = InterstitialManager.getInstance().getActivity();
		mRhythm = new InterstitialAdView(activity);

		// Kindle is tested before tablet, so a Kindle tablet gets the Kindle app id; the id goes
		// through the static AdParameters before the first request is made.
		if (Config.isKindle()) {
			analytics(AdEvent.Stage.INIT, "kindle");
			AdParameters.setAppId(AdConfig.getCurrentConfiguration().getRhythmKindleAppId());
		} else if (Preferences.isTablet()) {
			analytics(AdEvent.Stage.INIT, "tablet");
			AdParameters.setAppId(AdConfig.getCurrentConfiguration().getRhythmTabletAppId());
		} else {
			analytics(AdEvent.Stage.INIT, "not-kindle");
			AdParameters.setAppId(AdConfig.getCurrentConfiguration().getRhythmAppId());
		}

		mIsLoaded = false;
		// The listener is attached before requestNewAd so the callbacks of this first request
		// reach it.
		mRhythm.setAdEventListener(_rhythmListener);
		if (!mIsLoaded) {
			mRhythm.requestNewAd();
		}
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	public void loadInterstitial() {
		super.loadInterstitial();
		// While an ad waits to be shown, no new request is made.
		if (!mIsLoaded) {
			mRhythm.requestNewAd();
		}
	}

	@Override
	public void showInterstitial() {
		super.showInterstitial();
		if (mIsLoaded) {
			// Cleared before showing, so a second show call with no new onAdReady takes the
			// failure path.
			mIsLoaded = false;
			onSuccess();
			mRhythm.showAsTakeover();
		} else {
			analytics(AdEvent.Stage.SHOW, "failure/not_loaded");
			Application.getAnalytics().log(Analytics.ADS_MOPUB_Not_Ready, new Params().put("provider", "rhythm"));
			onFailure();
			InterstitialManager.getInstance().showFailover();
		}
	}

	@Override
	public void cache() {
		super.cache();
		// This method only reports readiness and makes no request itself.
		if (!mIsLoaded) {
			analytics(AdEvent.Stage.CACHE, "failure/not_loaded");
			Application.getAnalytics().log(Analytics.ADS_MOPUB_Not_Ready, new Params().put("provider", "rhythm"));
			onFailure();
		} else {
			analytics(AdEvent.Stage.CACHE, "success/is_loaded");
		}
	}

	private AdEventListener _rhythmListener = new AdEventListener() {

		@Override
		public void onAdReceived(AdView adView) {
			analytics(AdEvent.Stage.LOAD, "ad_received");
			GameContext.getInstance().log().d(TAG,"Rhythm interstitial returned an ad.");
		}

		@Override
		public void onNoAdReceived(AdView adView, NoAdReason reason) {
			// A failed load clears readiness and reports failure; nothing here retries, so the
			// next request waits for loadInterstitial.
			analytics(AdEvent.Stage.LOAD, "failure/no_ad_received");
			mIsLoaded = false;
			Log.e(TAG, "Rhythm says no ad received");
			onFailure();
		}

		@Override
		public void onWillRequestAd(AdView adView) {
			analytics(AdEvent.Stage.LOAD, "will_request");
			GameContext.getInstance().log().d(TAG,"Rhythm says it'll request.");
		}

		@Override
		public void onAdReady(AdView adView) {
			// Only this callback marks the ad showable; onAdReceived just logs.
			analytics(AdEvent.Stage.LOAD, "ad_ready");
			mIsLoaded = true;
			GameContext.getInstance().log().d(TAG,"Rhythm says it's ready.");
		}

	};

}
