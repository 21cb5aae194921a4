/*
 * Base for an interstitial ad source that keeps the listener from the latest loadAd call and gives
 * subclasses safeListener to report ad events. safeListener forwards each callback only while a
 * listener is set, so after invalidate, or before any loadAd, the callbacks are dropped.
 * Subclasses supply showAd. registerListener keeps a separate, weakly held listener reference.
 */
package com.renvifen.core.ads;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.ref.WeakReference;

/**
 * Holds the current interstitial listener and forwards ad callbacks to it.
 */
public abstract class AdSingleton {

    /**
     * Replaced on each registerListener call; held weakly, so it never keeps that listener alive.
     */
    private WeakReference<CustomEventInterstitial.CustomEventInterstitialListener> mListenerReference = new WeakReference<CustomEventInterstitial.CustomEventInterstitialListener>(null);

    /**
     * Each callback null-checks the current listener, so an event that arrives after invalidate or
     * before loadAd is dropped instead of throwing.
     */
    protected InterstitialListener safeListener = new InterstitialListener() {
        @Override
        public void onInterstitialLoaded() {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onInterstitialFailed(MoPubErrorCode moPubErrorCode) {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(moPubErrorCode);
            }
        }

        @Override
        public void onInterstitialShown() {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialShown();
            }
        }

        @Override
        public void onInterstitialClicked() {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialClicked();
            }
        }

        @Override
        public void onInterstitialDismissed() {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialDismissed();
            }
        }
    };

    public void registerListener(CustomEventInterstitial.CustomEventInterstitialListener listener) {
        mListenerReference = new WeakReference<CustomEventInterstitial.CustomEventInterstitialListener>(listener);
    }

    private CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener = null;
    /**
     * Stores the listener that safeListener forwards to; a later call replaces it.
     */
    public void loadAd(CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener) {
        this.customEventInterstitialListener = customEventInterstitialListener;
    }

    public abstract void showAd();

    /**
     * Drops the listener, so any later callbacks through safeListener do nothing.
     */
    public void invalidate() {
        this.customEventInterstitialListener = null;
    }

    /**
     * The same five callbacks that safeListener forwards one-for-one to the stored listener.
     */
    public static interface InterstitialListener {
        public void onInterstitialLoaded();
        public void onInterstitialFailed(MoPubErrorCode moPubErrorCode);
        public void onInterstitialShown();
        public void onInterstitialClicked();
        public void onInterstitialDismissed();
    }
}
