/*
 * Adapts a TordeTec PopupAd to the MoPub interstitial contract. Load requires an Activity context,
 * builds a PopupAd for the zone ID from the current AdConfig, and installs a listener that maps
 * PopupAd callbacks onto MoPub ones: cached means loaded, willAppear means shown, close means
 * dismissed. Show presents the stored popupAd, and that field is the only link between the two
 * calls.
 */
package com.mopub.mobileads.tordetec;

import android.app.Activity;
import android.content.Context;

import com.tordetec.appsponsorsdk.PopupAd;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBASPInterstitialCustomEvent;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;

import java.util.Map;

/**
 * Loads an TordeTec PopupAd for the configured zone and forwards its callbacks to the MoPub
 * listener.
 */
public class SimpleTordeTecInterstitialCustomEvent extends CustomEventInterstitial {

    private static final String TAG = SimpleTordeTecInterstitialCustomEvent.class.getCanonicalName();

    public SimpleTordeTecInterstitialCustomEvent() { super(); }

    /**
     * Assigned only inside loadInterstitial; stays null if load returned early or the PopupAd
     * constructor threw.
     */
    private PopupAd popupAd;

    @Override
    protected void loadInterstitial(final Context context,
                                    final CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {

        // The PopupAd constructor is given an Activity, so any other context fails the load at
        // once.
        if (!(context instanceof Activity)) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final Activity activity = (Activity) context;
        String zoneId = getTordeTecZoneId();
        try {
            popupAd = new PopupAd(activity, zoneId);
            popupAd.setPopupAdListener(new PopupAd.PopupAdListener() {
                @Override
                public void willAppear() {
                    // Shown is reported when the popup is about to appear, not when
                    // showInterstitial runs.
                    customEventInterstitialListener.onInterstitialShown();
                }

                @Override
                public void willDisappear() {

                }

                @Override
                public void didFailToLoad(Exception e) {
                    InterstitialAdLogEventController.logNetworkLogAdLogEvent(WBASPInterstitialCustomEvent.class, e.getMessage());
                    // Load errors raised through this callback are reported as UNSPECIFIED, unlike
                    // exceptions thrown during setup below.
                    customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                }

                @Override
                public void didCloseInterstitial() {
                    customEventInterstitialListener.onInterstitialDismissed();
                }

                @Override
                public void didClickInterstitial() {
                    customEventInterstitialListener.onInterstitialClicked();
                }

                @Override
                public void didCacheInterstitial() {
                    customEventInterstitialListener.onInterstitialLoaded();
                }
            });
            // Logged only after construction and listener setup succeed; an exception in either
            // skips it.
            InterstitialAdLogEventController.logInternalLoadLogEvent(WBASPInterstitialCustomEvent.class);
        } catch (Exception e) {
            // Any exception from the constructor or setPopupAdListener is logged with its message
            // and reported as ADAPTER_CONFIGURATION_ERROR.
            InterstitialAdLogEventController.logNetworkLogAdLogEvent(WBASPInterstitialCustomEvent.class, e.getMessage());
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private String getTordeTecZoneId() {
        return AdConfig.getCurrentConfiguration().getTordetecZoneId();
    }

    //region   Interstitial Ad presentation implementation
    @Override
    protected void showInterstitial() {
        try {
            // If no PopupAd was built, the NullPointerException is caught below; like any
            // presentation error it is only logged, and the listener is not told.
            popupAd.presentAd();
        } catch (Exception e) {
            InterstitialAdLogEventController.logNetworkLogAdLogEvent(WBASPInterstitialCustomEvent.class, e.getMessage());
        }
    }
    //endregion

    @Override
    protected void onInvalidate() {

    }
}
