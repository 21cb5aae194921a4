/*
 * Loads and shows a Rhythm SDK interstitial and turns the SDK's callbacks into listener calls.
 * loadInterstitial first rejects old Android versions, then picks an app ID by device type, builds
 * the ad view, attaches two listeners and requests an ad. Any exception during setup is reported
 * as a failure. showInterstitial shows the ad as a takeover and reports shown and dismissed right
 * away, or passes the problem to MoPubClient. onInvalidate only drops the view reference.
 */
package com.mopub.mobileads.rhythm;

import android.content.Context;
import android.os.Build;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBRInterstitialCustomEvent;
import com.rhythmnewmedia.sdk.AdParameters;
import com.rhythmnewmedia.sdk.NoAdReason;
import com.rhythmnewmedia.sdk.display.AdControlListener;
import com.rhythmnewmedia.sdk.display.AdEventListener;
import com.rhythmnewmedia.sdk.display.AdStatus;
import com.rhythmnewmedia.sdk.display.AdUnit;
import com.rhythmnewmedia.sdk.display.DisplayAdPlacement;
import com.rhythmnewmedia.sdk.display.RhythmDisplayAdView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdLogger;
import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;
import com.renvifen.core.util.Config;

import java.util.Map;

public class SimpleRhythmInterstitialCustomEvent extends CustomEventInterstitial {
    private static final String TAG = SimpleRhythmInterstitialCustomEvent.class.getCanonicalName();
    /**
     * Stored for showInterstitial; the load callbacks use the captured final parameter instead.
     */
    CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener;
    /**
     * Replaced more than once during loadInterstitial; the last assignment is the view that gets
     * requested and shown.
     */
    private RhythmDisplayAdView rhythmDisplayAdView;

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // On devices below API 10 (GINGERBREAD_MR1) the load fails at once with NETWORK_NO_FILL,
        // and the return skips both storing the listener field and making any request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            AdLogger.e(TAG, "Rhythm SDK does not support this version of Android.  API version: %d", Integer.valueOf(Build.VERSION.SDK_INT));
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }
        this.customEventInterstitialListener = customEventInterstitialListener;
        try {
            // This first view exists only so isTablet can be asked; it is replaced below once the
            // app ID is set.
            rhythmDisplayAdView = new RhythmDisplayAdView(context, AdUnit.interstitial, DisplayAdPlacement.screenchange);
            final boolean isTablet = rhythmDisplayAdView.isTablet(context);
            String appId;
            // The Kindle check comes first, so a Kindle tablet gets the Kindle ID rather than the
            // tablet ID.
            if (Config.isKindle()) {
                appId = AdConfig.getCurrentConfiguration().getRhythmKindleAppId();
            } else {
                if (isTablet) {
                    appId = AdConfig.getCurrentConfiguration().getRhythmTabletAppId();
                } else {
                    appId = AdConfig.getCurrentConfiguration().getRhythmAppId();
                }
            }
            // AdParameters holds the app ID statically, and it is set before the final view is
            // constructed.
            AdParameters.setAppId(appId);
            // Tablets get the fullPageGlossy unit and phones the interstitial unit; both use
            // screenchange placement.
            if (isTablet) {
                rhythmDisplayAdView = new RhythmDisplayAdView(context, AdUnit.fullPageGlossy, DisplayAdPlacement.screenchange);
            } else {
                rhythmDisplayAdView = new RhythmDisplayAdView(context, AdUnit.interstitial, DisplayAdPlacement.screenchange);
            }
            rhythmDisplayAdView.enableVideoCache(true);

            // Inside these anonymous classes the name customEventInterstitialListener means the
            // final method parameter, which shadows the field.
            AdEventListener<RhythmDisplayAdView> adViewAdEventListener = new AdEventListener<RhythmDisplayAdView>() {
                @Override
                public void onWillRequestAd(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in onWillRequestAd(RhythmDisplayAdView).");
                }

                @Override
                public void onAdReceived(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in onAdReceived(RhythmDisplayAdView).");
                }

                @Override
                public void onAdReady(RhythmDisplayAdView rhythmDisplayAdView, AdStatus adStatus) {
                    AdLogger.d("RhythmSDK", "in onAdReady(RhythmDisplayAdView).");
                    customEventInterstitialListener.onInterstitialLoaded();
                }

                @Override
                public void onNoAdReceived(RhythmDisplayAdView rhythmDisplayAdView, NoAdReason noAdReason) {
                    AdLogger.d("RhythmSDK", "in onNoAdReceived(RhythmDisplayAdView).");
                    // These defaults hold for any reason the switch does not list. For example,
                    // ERROR_HOST_LOOKUP becomes NETWORK_TIMEOUT with "could not look up host",
                    // while an unlisted reason leaves UNSPECIFIED with an empty message.
                    MoPubErrorCode errorCode = MoPubErrorCode.UNSPECIFIED;
                    String errorMessage = "";
                    switch (noAdReason) {
                        case noAd:
                            errorCode = MoPubErrorCode.NETWORK_NO_FILL;
                            errorMessage = "no fill";
                            break;
                        case error:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            errorMessage = "error";
                            break;
                        case ERROR_AD_DIMENSIONS_NOT_SET:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            errorMessage = "ad dimensions not set";
                            break;
                        case ERROR_AUTHENTICATION:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            errorMessage = "authentication error";
                            break;
                        case ERROR_BAD_URL:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            errorMessage = "bad URL";
                            break;
                        case ERROR_CONNECT:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            errorMessage = "could not connect";
                            break;
                        case ERROR_FAILED_SSL_HANDSHAKE:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            errorMessage = "failed SSL handshake";
                            break;
                        case ERROR_FILE:
                            errorCode = MoPubErrorCode.UNSPECIFIED;
                            errorMessage = "broke due to something about a file";
                            break;
                        case ERROR_FILE_NOT_FOUND:
                            errorCode = MoPubErrorCode.UNSPECIFIED;
                            errorMessage = "file not found";
                            break;
                        case ERROR_HOST_LOOKUP:
                            errorCode = MoPubErrorCode.NETWORK_TIMEOUT;
                            errorMessage = "could not look up host";
                            break;
                        case ERROR_INVALID_APPID:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            errorMessage = "invalid app ID";
                            break;
                        case ERROR_IO:
                            errorCode = MoPubErrorCode.UNSPECIFIED;
                            errorMessage = "IO error";
                            break;
                        case ERROR_PROXY_AUTHENTICATION:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            errorMessage = "proxy authentication failed";
                            break;
                        case ERROR_REDIRECT_LOOP:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            errorMessage = "in a redirect loop";
                            break;
                        case ERROR_TIMEOUT:
                            errorCode = MoPubErrorCode.NETWORK_TIMEOUT;
                            errorMessage = "timeout";
                            break;
                        case ERROR_TOO_MANY_REQUESTS:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            errorMessage = "too many requests";
                            break;
                        case ERROR_UNKNOWN:
                            errorCode = MoPubErrorCode.UNSPECIFIED;
                            errorMessage = "unknown";
                            break;
                        case ERROR_UNSUPPORTED_AUTH_SCHEME:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            errorMessage = "unsupported auth scheme";
                            break;
                        case ERROR_UNSUPPORTED_SCHEME:
                            errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                            errorMessage = "unsupported scheme";
                            break;
                        default:
                            break;
                    }
                    // The message is logged under WBRInterstitialCustomEvent, the apparent class
                    // used by the proxies.
                    InterstitialAdLogEventController.logNetworkLogAdLogEvent(WBRInterstitialCustomEvent.class, errorMessage);

                    customEventInterstitialListener.onInterstitialFailed(errorCode);
                }

                @Override
                public void onAdClick(RhythmDisplayAdView rhythmDisplayAdView, String s) {
                    AdLogger.d("RhythmSDK", "in onAdClick(RhythmDisplayAdView).");
                    // Clicks are the only interaction forwarded; the expand, collapse and
                    // landing-page callbacks below only write debug logs.
                    customEventInterstitialListener.onInterstitialClicked();
                }

                @Override
                public void adWillExpand(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in adWillExpand(RhythmDisplayAdView).");
                }

                @Override
                public void adDidExpand(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in adDidExpand(RhythmDisplayAdView).");
                }

                @Override
                public void adWillCollapse(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in adWillCollapse(RhythmDisplayAdView).");
                }

                @Override
                public void adDidCollapse(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in adDidCollapse(RhythmDisplayAdView).");
                }

                @Override
                public void willPresentLandingPageView(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in willPresentLandingPageView(RhythmDisplayAdView).");
                }

                @Override
                public void didPresentLandingPageView(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in didPresentLandingPageView(RhythmDisplayAdView).");
                }

                @Override
                public void willDismissLandingPageView(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in willDismissLandingPageView(RhythmDisplayAdView).");
                }

                @Override
                public void didDismissLandingPageView(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in didDismissLandingPageView(RhythmDisplayAdView).");
                }
            };
            // Only logs; a dismissal request from the ad is not forwarded, because dismissal is
            // reported from showInterstitial.
            AdControlListener adControlListener = new AdControlListener() {
                @Override
                public void onAdPinned(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in onAdPinned(RhythmDisplayAdView).");
                }

                @Override
                public void onAdUnpinned(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in onAdUnpinned(RhythmDisplayAdView).");
                }

                @Override
                public void onAdDidRequestDismissal(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLogger.d("RhythmSDK", "in onAdDidRequestDismissal(RhythmDisplayAdView).");
                }
            };


            // Both listeners are attached before requestNewAd so that no callback from the request
            // is missed.
            rhythmDisplayAdView.setAdEventListener(adViewAdEventListener);
            rhythmDisplayAdView.setAdControlListener(adControlListener);
            rhythmDisplayAdView.requestNewAd();
            // Reached only when the setup and request calls above did not throw.
            InterstitialAdLogEventController.logInternalLoadLogEvent(WBRInterstitialCustomEvent.class);
        } catch (Exception e) {
            InterstitialAdLogEventController.logNetworkLogAdLogEvent(WBRInterstitialCustomEvent.class, e.getMessage());
            AdLogger.e(TAG, "Error in Rhythm", e);
            Application.getAnalytics().log(e);
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    protected void showInterstitial() {
        try {
            if (rhythmDisplayAdView.showAsTakeover()) {
                customEventInterstitialListener.onInterstitialShown();
                customEventInterstitialListener.onInterstitialDismissed();
            } else {
                MoPubClient.handleInterstitialAdFailure();
            }
        } catch (Exception e) {
            InterstitialAdLogEventController.logNetworkLogAdLogEvent(WBRInterstitialCustomEvent.class, e.getMessage());
            AdLogger.e(TAG, "Error in Rhythm", e);
            Application.getAnalytics().log(e);
            MoPubClient.handleInterstitialAdFailure();
        }
    }

    @Override
    protected void onInvalidate() {
        if (rhythmDisplayAdView != null) {
            rhythmDisplayAdView = null;
        }
    }
}
