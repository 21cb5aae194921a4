/*
 * Adapts the MiveTo AdManager to the MoPub interstitial contract. A load builds a fresh AdManager,
 * registers Delegate, passes user data and requests an ad; Delegate keeps the returned
 * AdController and reports success or failure to the stored listener. A show attaches
 * AdControllerDelegate to that controller and displays it. The listener, manager and controller
 * fields link these steps, so a show works only after a load has delivered a controller and before
 * invalidation.
 */
package com.mopub.mobileads.as;

import android.content.Context;
import android.location.Location;

import com.miveto.adtivity.AdController;
import com.miveto.adtivity.AdManager;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBASInterstitialCustomEvent;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;
import com.renvifen.core.util.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * MiveTo adapter. A load fetches an AdController through AdManager, and a show displays that
 * controller.
 */
public class SimpleASInterstitial extends CustomEventInterstitial {

    private static final String TAG = SimpleASInterstitial.class.getCanonicalName();

    /**
     * Server-extras key for the ad unit; when it is absent, load falls back to the ID from the
     * current AdConfig.
     */
    public final static String APID_KEY = "adUnitID";

    CustomEventInterstitialListener mListener;
    /**
     * Set only by Delegate.onAdLoaded and cleared by onInvalidate; showInterstitial tests it for
     * null.
     */
    AdController controller;
    AdManager manager;

    @Override
    protected void loadInterstitial(final Context context,
                                    final CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {

        // The manager listener and mListener are both set before loadAd, since results come back
        // through Delegate, which reports via mListener.
        manager = new AdManager(context);
        manager.setAdManagerListener(new Delegate());

        mListener = customEventInterstitialListener;
        // Pass user information to the ad network

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("AdtivityDataKeyFBID", Preferences.getInstance().getFacebookId());
        Location loc = Preferences.getInstance().getLocation();
        // Latitude and longitude are sent only when a location is stored; the Facebook ID entry is
        // put in every time, even if it is null.
        if (loc != null) {
            data.put("AdtivityDataKeyLat", loc.getLatitude());
            data.put("AdtivityDataKeyLon", loc.getLongitude());
        }
        manager.setInfo(data);
        String apid = serverExtras.get(APID_KEY);
        if (apid == null) {
            apid = AdConfig.getCurrentConfiguration().getMivetoJson();
        }
        manager.loadAd(apid);
        InterstitialAdLogEventController.logInternalLoadLogEvent(WBASInterstitialCustomEvent.class);

    }

    @Override
    protected void showInterstitial() {
        if (controller != null) {
            controller.setAdControllerListener(new AdControllerDelegate());
            controller.displayAd();
            // Shown is reported as soon as displayAd returns, not from
            // AdControllerDelegate.onAdShowing, which does nothing.
            mListener.onInterstitialShown();
        } else {
            // Reached when no ad has loaded yet, or after onInvalidate cleared the controller.
            mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
        }
    }

    @Override
    protected void onInvalidate() {
        controller = null;
        // mListener is left set; with controller null, a later show reports NETWORK_TIMEOUT.
        manager = null;
    }

    class Delegate implements AdManager.AdManagerListener {
        @Override
        public void onAdLoaded(String s, AdController adController) {
            // Stored before notifying, so a show triggered from onInterstitialLoaded already finds
            // the controller.
            controller = adController;
            mListener.onInterstitialLoaded();
        }

        @Override
        public void onAdLoadFailed(String activityId, String errorCode) {
            // String concatenation turns the two values into, for example, "a1, e2"; a null
            // activityId prints as "null".
            InterstitialAdLogEventController.logNetworkLogAdLogEvent(WBASInterstitialCustomEvent.class, "" + activityId + ", " + errorCode);
            mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    /**
     * Enables the use of listener callbacks for the ad controller.
     *
     */
    class AdControllerDelegate implements AdController.AdControllerListener {
        /**
         * Called before the Ad has been displayed and shown to the user.
         */
        @Override
        public void onAdShowing(AdController a) {

        }

        /**
         * Called before the display mechanism is going to be closed.
         */
        @Override
        public void onAdClosing(AdController a) {
            // Only dismiss and click-through are forwarded; the other controller callbacks leave
            // the listener untouched.
            mListener.onInterstitialDismissed();
        }

        /**
         * Called before the video starts.
         */
        @Override
        public void onVideoWillStart(AdController a) {

        }

        /**
         * Called before the video is closed.
         */
        @Override
        public void onVideoWillEnd(AdController a) {

        }

        /**
         * Called before the click-through is going to be performed.
         */
        @Override
        public void onAdClickedThrough(AdController a) {
            mListener.onInterstitialClicked();
        }
    }
}
