/*
 * Thin custom event that forwards work to the shared AFAdSingleton. Loading needs an Activity to
 * create or fetch the singleton, then registers the listener and starts the load. Show and
 * invalidate use the no-argument getInstance, so they never create the SDK and do nothing when no
 * singleton exists.
 */
package com.mopub.mobileads.af;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class SimpleAFInterstitialCustomEvent extends CustomEventInterstitial {
    private static final String TAG = SimpleAFInterstitialCustomEvent.class.getCanonicalName();

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // The singleton builds the SDK from an Activity, so any other context fails at once with
        // ADAPTER_CONFIGURATION_ERROR.
        if(!(context instanceof Activity)) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        Activity activity = (Activity) context;
        AFAdSingleton singleton = AFAdSingleton.getInstance(activity);
        if(singleton == null) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
        } else {
            // The listener is registered before loadAd, which can report loaded synchronously when
            // campaigns are already available.
            singleton.registerListener(customEventInterstitialListener);
            singleton.loadAd(customEventInterstitialListener);
        }
    }

    @Override
    protected void showInterstitial() {
        // With no singleton yet, showing does nothing and no failure is reported.
        AFAdSingleton singleton = AFAdSingleton.getInstance();
        if(singleton != null) {
            singleton.showAd();
        }
    }

    @Override
    protected void onInvalidate() {
        AFAdSingleton singleton = AFAdSingleton.getInstance();
        if(singleton != null) {
            singleton.invalidate();
        }
    }
}
