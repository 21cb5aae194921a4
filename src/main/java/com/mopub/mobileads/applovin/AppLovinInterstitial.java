/*
 * Adapts the AppLovin interstitial dialog to MoPub's custom event interstitial. loadInterstitial
 * builds the dialog, wires its load and display listeners to the MoPub listener and reports loaded
 * at once. showInterstitial then shows that dialog, and onInvalidate drops it. Showing relies on a
 * load that got past the Activity check, since the dialog field is shared by these steps.
 */
package com.mopub.mobileads.applovin;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * The plain AppLovin interstitial. The AppLovin dialog fetches its ad when shown, so the load
 * only prepares the dialog; a fetch failure at show time is reported as a failure.
 */
public class AppLovinInterstitial extends CustomEventInterstitial {
    private AppLovinInterstitialAdDialog interstitialAdDialog;

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // A non-Activity context fails with ADAPTER_CONFIGURATION_ERROR before the dialog field is
        // touched.
        if (!(context instanceof Activity)) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        Activity activity = (Activity) context;
        interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
        interstitialAdDialog.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // Every AppLovin error code becomes NETWORK_NO_FILL.
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        });
        interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                customEventInterstitialListener.onInterstitialShown();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                customEventInterstitialListener.onInterstitialDismissed();
            }
        });
        // Sent synchronously, after both listeners are set, so any later dialog callback reaches
        // the MoPub listener.
        customEventInterstitialListener.onInterstitialLoaded();
    }

    @Override
    protected void showInterstitial() {
        // Needs a load that passed the Activity check and no onInvalidate since; otherwise the
        // field is null.
        interstitialAdDialog.show();
    }

    @Override
    protected void onInvalidate() {
        interstitialAdDialog = null;
    }
}
