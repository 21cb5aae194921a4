/*
 * One network's interstitial. Load and show report through provider listeners, and invalidation is
 * signalled to a registered listener that receives this provider. The provider also names its
 * network and receives activity lifecycle events.
 */
package com.cydero.ads.interstitial.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.utils.logging.enums.AdNetwork;

public interface InterstitialAdProvider extends Application.ActivityLifecycleCallbacks {
    void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener);

    void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener);

    void invalidateInterstitial();

    void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener);

    AdNetwork network();
}
