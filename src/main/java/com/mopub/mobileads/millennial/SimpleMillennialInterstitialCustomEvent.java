/*
 * Loads and shows a Millennial Media interstitial as a MoPub custom event. loadInterstitial takes
 * the placement id from the server extras when they hold APID_KEY and otherwise from the current
 * AdConfig. It sets up the SDK once for all instances, builds an MMInterstitial with a fresh
 * request and a listener that relays SDK callbacks to the MoPub listener, then fetches.
 * showInterstitial needs a prior loadInterstitial, because it uses the interstitial that load
 * creates. onInvalidate detaches the SDK listener, and any exception during load setup is logged
 * and reported as NETWORK_INVALID_STATE.
 */
package com.mopub.mobileads.millennial;

import android.content.Context;
import android.location.Location;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MPMillennialInterstitialCustomEvent;
import com.mopub.mobileads.MillennialInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdLogger;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;

import java.util.Map;

public class SimpleMillennialInterstitialCustomEvent extends CustomEventInterstitial {
    private static final String TAG = SimpleMillennialInterstitialCustomEvent.class.getCanonicalName();

    public static final String APID_KEY = "adUnitID";

    /**
     * Static, so it is shared by every instance; only the first load in the process runs the SDK
     * setup in initializeMMSDKIfNotInitialized.
     */
    private static boolean mmsdkInitialized = false;

    /**
     * Null until loadInterstitial runs; showInterstitial dereferences it, so show must follow a
     * load.
     */
    private MMInterstitial mMillennialInterstitial;
    /**
     * The anonymous RequestListener reads this field at callback time, so a later load redirects
     * callbacks from an earlier request to the newer listener.
     */
    private CustomEventInterstitialListener mInterstitialListener;

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {
        // Stored first so that the catch block below can still report a failure through it.
        mInterstitialListener = customEventInterstitialListener;

        final String apid;
        // extrasAreValid checks only that the key is present, so a key mapped to null still takes
        // precedence over the AdConfig fallback.
        if (extrasAreValid(serverExtras)) {
            apid = serverExtras.get(APID_KEY);
        } else {
            apid = AdConfig.getCurrentConfiguration().getMillennialInterstitialApid();
        }

        // The try covers SDK setup, the location cast, interstitial construction and the fetch;
        // any exception among them ends in the catch below.
        try {
            initializeMMSDKIfNotInitialized(context);

            // A value that is not a Location throws ClassCastException, and a null localExtras
            // throws NullPointerException; both are caught and reported as NETWORK_INVALID_STATE.
            final Location location = (Location) localExtras.get("location");
            // setUserLocation is a static call, so the location is not tied to the MMRequest built
            // below.
            if (location != null) MMRequest.setUserLocation(location);

            mMillennialInterstitial = new MMInterstitial(context);
            // Each load attaches a new MMRequest, so no request state carries over from an earlier
            // load.
            mMillennialInterstitial.setMMRequest(new MMRequest());
            mMillennialInterstitial.setApid(apid);
            mMillennialInterstitial.setListener(new RequestListener() {
                // Overlay launch and close map to shown and dismissed; caching and tap events are
                // ignored.
                @Override public void MMAdOverlayLaunched(MMAd mmAd) {
                    AdLogger.d("MoPub", "Showing Millennial interstitial ad.");
                    mInterstitialListener.onInterstitialShown();
                }
                @Override public void MMAdRequestIsCaching(MMAd mmAd) { }
                @Override public void MMAdOverlayClosed(MMAd mmAd) {
                    AdLogger.d("MoPub", "Millennial interstitial ad dismissed.");
                    mInterstitialListener.onInterstitialDismissed();
                }
                @Override public void onSingleTap(MMAd mmAd) { }
                @Override public void requestCompleted(MMAd mmAd) {
                    AdLogger.d("MoPub", "Millennial interstitial ad loaded.");
                    mInterstitialListener.onInterstitialLoaded();
                }
                @Override public void requestFailed(MMAd mmAd, MMException e) {
                    // code 17: an ad is already loaded, so treat it as a successful load
                    if (e.getCode() == 17) {
                        AdLogger.d("MoPub", "Millennial interstitial ad was already loaded...");
                        mInterstitialListener.onInterstitialLoaded();
                    } else {
                        AdLogger.d("MoPub", "Millennial interstitial ad failed.");
                        // Stays UNSPECIFIED for any code the switch does not list; for example,
                        // code 4 falls to default and keeps this value.
                        MoPubErrorCode errorCode = MoPubErrorCode.UNSPECIFIED;
                        // Codes 10 and 14 map to timeout and no fill, and codes 11, 15 and 100 map
                        // to UNSPECIFIED. Every other listed code maps to NETWORK_INVALID_STATE.
                        switch (e.getCode()) {
                            case 1:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 2:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 3:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 10:
                                errorCode = MoPubErrorCode.NETWORK_TIMEOUT;
                                break;
                            case 11:
                                errorCode = MoPubErrorCode.UNSPECIFIED;
                                break;
                            case 12:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 13:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 14:
                                errorCode = MoPubErrorCode.NETWORK_NO_FILL;
                                break;
                            case 15:
                                errorCode = MoPubErrorCode.UNSPECIFIED;
                                break;
                            case 16:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 17:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 20:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 21:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 22:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 23:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 24:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 25:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 26:
                                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                                break;
                            case 100:
                                errorCode = MoPubErrorCode.UNSPECIFIED;
                                break;
                            default:
                                break;
                        }
                        // The failure is reported to MoPub first, then logged under
                        // MillennialInterstitial with the SDK's message.
                        mInterstitialListener.onInterstitialFailed(errorCode);
                        InterstitialAdLogEventController.logNetworkLogAdLogEvent(MillennialInterstitial.class, e.getMessage());
                    }
                }
            });

            // The result arrives later through requestCompleted or requestFailed in the listener
            // above.
            mMillennialInterstitial.fetch();
            // This is reached only when every setup step and the fetch call returned without
            // throwing.
            InterstitialAdLogEventController.logInternalLoadLogEvent(MPMillennialInterstitialCustomEvent.class);
        } catch (Exception e) {
            InterstitialAdLogEventController.logNetworkLogAdLogEvent(MPMillennialInterstitialCustomEvent.class, e.getMessage());
            AdLogger.e(TAG, "Error in Millennial interstitial", e);
            Application.getAnalytics().log(e);
            InterstitialAdLogEventController.logNetworkLogAdLogEvent(MillennialInterstitial.class, e.getMessage());
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    protected void showInterstitial() {
        // When no ad is available, nothing is displayed and no listener callback is made; only a
        // debug line is logged.
        if (mMillennialInterstitial.isAdAvailable()) {
            mMillennialInterstitial.display();
        } else {
            AdLogger.d("MoPub", "Tried to show a Millennial interstitial ad before " + "it finished loading. Please try again.");
        }
    }

    @Override
    protected void onInvalidate() {
        // Null when invalidation happens before any load created the interstitial.
        if(mMillennialInterstitial != null) {
            // Detaching the listener means later SDK events no longer reach mInterstitialListener.
            mMillennialInterstitial.setListener(null);
        }
    }

    private void initializeMMSDKIfNotInitialized(Context context) {
        if (!mmsdkInitialized) {
            // The flag is set before initialize runs, so later loads skip setup even if this call
            // threw.
            mmsdkInitialized = true;
            MMSDK.initialize(context);
            MMSDK.setBroadcastEvents(false);
        }
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        // A present key counts as valid whatever its value, including null.
        return serverExtras.containsKey(APID_KEY);
    }
}
