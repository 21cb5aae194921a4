/*
 * Adapter that hands AppLovin display over to AppLovinInterstitialActivity. init and load only log
 * through the base class, because that activity creates, loads and shows the ad itself.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;
import android.content.Intent;

import com.renvifen.core.ads.interstitial.InterstitialManager;

public class IntAppLovin extends BaseInterstitialAdapter {
    private static final String TAG = IntAppLovin.class.getCanonicalName();

    public String getTAG() { return TAG; }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void loadInterstitial() {
        super.loadInterstitial();
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        Activity activity = InterstitialManager.getInstance().getActivity();
        // Outcome reports come from that activity through InterstitialManager, not through this
        // adapter's onSuccess or onFailure.
        activity.startActivity(new Intent(activity, AppLovinInterstitialActivity.class));
    }
}
