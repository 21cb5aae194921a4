/*
 * Public entry point for interstitials: load and show, each against an activity and reporting
 * through its own listener. It also receives activity lifecycle events.
 */
package com.cydero.ads.interstitial.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;

public interface InterstitialAdManager extends Application.ActivityLifecycleCallbacks {
    void loadInterstitialAd(Activity activity, InterstitialLoadListener callback);

    void showInterstitialAd(Activity activity, InterstitialShowListener callback);
}
