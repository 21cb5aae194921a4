/*
 * Base class for interstitial network adapters. Each lifecycle method here only logs an AdEvent
 * for its stage, tagged with the adapter type and the subclass's getTAG(). Subclasses call super
 * first and then drive their own SDK. onSuccess and onFailure forward to a replaceable
 * AdEvent.Listener, whose default only logs the outcome.
 */
package com.renvifen.core.ads.interstitial.adapter;

import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.interstitial.AdapterType;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;

public abstract class BaseInterstitialAdapter {
    private static String TAG = BaseInterstitialAdapter.class.getCanonicalName();
    private static String SUPER = "super";

    public abstract String getTAG();

    private AdapterType adapterType = null;

    /**
     * Until setAdEventListener replaces it, this default listener logs success under SHOW and
     * failure under UNKNOWN.
     */
    private AdEvent.Listener mListener = new AdEvent.Listener() {
        public void onSuccess() { analytics(AdEvent.Stage.SHOW, "success"); }
        public void onFailure() { analytics(AdEvent.Stage.UNKNOWN, "fail"); }
    };

    public void init() {
        analytics(AdEvent.Stage.INIT, SUPER + ".init");
    }
    public void loadInterstitial() {
        analytics(AdEvent.Stage.LOAD, SUPER + ".loadInterstitial");
    }
    public void showInterstitial() {
        analytics(AdEvent.Stage.SHOW, SUPER + ".showInterstitial");
    }
    public void cache() {analytics(AdEvent.Stage.CACHE, SUPER + ".cacheAd"); }
    public void invalidate() {analytics(AdEvent.Stage.INVALIDATE, SUPER + ".invalidate"); }

    public AdapterType getAdapterType() {
        return adapterType;
    }
    public void setAdapterType(AdapterType adapterType) {
        this.adapterType = adapterType;
    }

    /**
     * The listener must be non-null by the time onSuccess or onFailure runs, because both call it
     * directly.
     */
    public void setAdEventListener(AdEvent.Listener listener) {
        mListener = listener;
    }

    public void onSuccess() {
        mListener.onSuccess();
    }
    public void onFailure() {
        mListener.onFailure();
    }

    protected void analytics(AdEvent.Stage stage, String msg) {
        // adapterType stays null until setAdapterType is called, so events logged before that
        // carry a null type.
        RenviFenAnalyticsController.getInstance().log(
                new AdEvent(adapterType, stage, msg, getTAG()));
    }

    public String toString() {
        // Returns the literal text "null" when no adapter type has been set.
        return adapterType == null ? "null" : adapterType.toString();
    }
}
