// Stand-in for the MoPub SDK's interstitial (new and old listener APIs): a load with an ad unit
// id gets a blank ad, which show() opens and closes at once.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public interface MoPubInterstitialListener {
        void OnInterstitialLoaded();

        void OnInterstitialFailed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private Activity activity;
    private String keywords;
    private Map<String, Object> localExtras = new HashMap<>();
    private boolean testing;
    private boolean ready;
    private boolean destroyed;
    private MoPubView.LocationAwareness locationAwareness = MoPubView.LocationAwareness.LOCATION_AWARENESS_NORMAL;
    private InterstitialAdListener interstitialAdListener;
    private MoPubInterstitialListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLocalExtras(Map<String, Object> extras) {
        localExtras = extras != null ? new HashMap<>(extras) : new HashMap<String, Object>();
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setLocationAwareness(MoPubView.LocationAwareness awareness) {
        locationAwareness = awareness;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public void setListener(MoPubInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        if (destroyed) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // Any non-empty ad unit id loads here without a network request, unlike the MoPub
                // SDK, which asks its ad server for an ad and can fail with no fill; keywords,
                // local extras, testing and location awareness are only stored.
                ready = !TextUtils.isEmpty(adUnitId);
                if (ready) {
                    if (interstitialAdListener != null) {
                        interstitialAdListener.onInterstitialLoaded(MoPubInterstitial.this);
                    }
                    if (listener != null) {
                        listener.OnInterstitialLoaded();
                    }
                } else {
                    if (interstitialAdListener != null) {
                        interstitialAdListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    }
                    if (listener != null) {
                        listener.OnInterstitialFailed();
                    }
                }
            }
        });
    }

    /** Shows the loaded ad; it is shown and dismissed at once. Returns false without a loaded ad. */
    public boolean show() {
        if (destroyed || !ready) {
            return false;
        }
        ready = false;
        // The MoPub SDK opens a full-screen ad that stays up until the user closes it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialShown(MoPubInterstitial.this);
                }
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        handler.removeCallbacksAndMessages(null);
        interstitialAdListener = null;
        listener = null;
    }
}
