/*
 * Loads and shows one Google AdMob interstitial and relays its lifecycle to the listener handed to
 * loadInterstitial. loadInterstitial has to run first: it stores the listener, builds the
 * InterstitialAd with this object as its AdListener, and starts the request. After that,
 * showInterstitial relies on the stored ad and each SDK callback relies on the stored listener.
 * The five AdListener methods each forward one SDK event to that listener, with load failures
 * first mapped to a MoPubErrorCode and logged. onInvalidate detaches this object as the ad's
 * listener.
 */
package com.mopub.mobileads.googleadmob;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.mopub.mobileads.BaseCustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MPGoogleAdMobInterstitialCustomEvent;
import com.mopub.mobileads.MoPubErrorCode;
import com.renvifen.core.ads.AdLogger;
import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;
import com.renvifen.core.util.Preferences;

import java.util.Map;

/*
  * Tell the Google AdMob SDK that you want an interstitial.
  */
public class SimpleGoogleAdMobInterstitialCustomEvent extends BaseCustomEventInterstitial implements
        AdListener {

    /**
     * Stays null until loadInterstitial gets an Activity context; showInterstitial uses it
     * unchecked, so loadInterstitial must have passed the Activity check first.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Assigned at the top of loadInterstitial, before the Activity check, so that the early
     * failure can also be reported through it.
     */
    private CustomEventInterstitial.CustomEventInterstitialListener mInterstitialListener;

    /**
     * Server extras key holding the Google AdMob ad unit id; the configured
     * app id is used when it is absent.
     */
    public static final String AD_UNIT_ID_KEY = "adUnitID";

    /**
     * Set on the first onLeaveApplication and never cleared, so at most one click is reported per
     * instance.
     */
    private boolean mHasAlreadyRegisteredClick;

    private String getAdMobPubId() {
        // Fallback ad unit id from the current AdConfig, used only when the server extras lack
        // AD_UNIT_ID_KEY.
        return AdConfig.getCurrentConfiguration().getGoogleAdMobInterstitialAppId();
    }

    @Override
    protected void loadInterstitial(Context context,
            CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras) {

        mInterstitialListener = customEventInterstitialListener;

        // InterstitialAd is built from an Activity, so any other context fails at once with a
        // configuration error and no ad object is created.
        if (!(context instanceof Activity)) {
            mInterstitialListener
                    .onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String pubId;
        // The server-supplied id wins: extras {adUnitID=X} load X, while extras without that key
        // fall back to the configured app id.
        if (serverExtras.containsKey(AD_UNIT_ID_KEY)) {
            pubId = serverExtras.get(AD_UNIT_ID_KEY);
        } else {
            pubId = getAdMobPubId();
        }

        // Create the interstitial.
        mInterstitialAd = new InterstitialAd((Activity) context, pubId);

        // Set the listener to this class.
        mInterstitialAd.setAdListener(this);

        // Create ad request.
        final AdRequest adRequest = new AdRequest();

        // Location is optional and is attached only when Preferences holds one.
        final Location location = Preferences.getInstance().getLocation();
        if (location != null) {
            adRequest.setLocation(location);
        }

        // Begin loading the interstitial.
        mInterstitialAd.loadAd(adRequest);

        // Logged as soon as loadAd returns, when the request is issued, not when the ad arrives.
        InterstitialAdLogEventController.logInternalLoadLogEvent(MPGoogleAdMobInterstitialCustomEvent.class);
    }

    @Override
    protected void showInterstitial() {
        // isReady stays false until the SDK has finished loading; showing too early goes to
        // MoPubClient's failure handler rather than to the stored listener.
        if (mInterstitialAd.isReady()) {
            mInterstitialAd.show();
        } else {
            AdLogger.d("MoPub",
                    "Tried to show a Google AdMob interstitial ad before it finished loading. Please try again.");
            MoPubClient.handleInterstitialAdFailure();
        }
    }

    @Override
    protected void onInvalidate() {
        AdLogger.d("MoPub", "in onInvalidate() for Google AdMob interstitial.");
        // Null when invalidation follows a load that failed the Activity check.
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
        }
    }

    // Interstitial Listener Methods
    @Override
    public void onDismissScreen(Ad ad) {
        AdLogger.d("MoPub", "Google AdMob interstitial ad dismissed.");
        mInterstitialListener.onInterstitialDismissed();
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        AdLogger.d("MoPub", "Google AdMob interstitial ad failed to load.");
        MoPubErrorCode errorCode = MoPubErrorCode.UNSPECIFIED;
        // INTERNAL_ERROR and INVALID_REQUEST become NETWORK_INVALID_STATE, NETWORK_ERROR becomes
        // NETWORK_TIMEOUT, NO_FILL becomes NETWORK_NO_FILL, and any other value keeps UNSPECIFIED.
        switch (error) {
            case INTERNAL_ERROR:
                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                break;
            case INVALID_REQUEST:
                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                break;
            case NETWORK_ERROR:
                errorCode = MoPubErrorCode.NETWORK_TIMEOUT;
                break;
            case NO_FILL:
                errorCode = MoPubErrorCode.NETWORK_NO_FILL;
                break;
        }
        // Records the raw SDK error name and text, before the listener receives the mapped code.
        InterstitialAdLogEventController.logNetworkLogAdLogEvent(MPGoogleAdMobInterstitialCustomEvent.class, error.name()+" "+error.toString());
        mInterstitialListener.onInterstitialFailed(errorCode);
    }

    @Override
    public void onLeaveApplication(Ad ad) {
        // Leaving the application is taken as the click; repeated departures from the same ad are
        // ignored.
        if (!mHasAlreadyRegisteredClick) {
            AdLogger.d("MoPub", "Google AdMob interstitial ad clicked.");
            mHasAlreadyRegisteredClick = true;
            mInterstitialListener.onInterstitialClicked();
        }
    }

    @Override
    public void onPresentScreen(Ad ad) {
        AdLogger.d("MoPub", "Showing Google AdMob interstitial ad.");
        // Fires when the SDK puts the interstitial on screen after show().
        mInterstitialListener.onInterstitialShown();
    }

    @Override
    public void onReceiveAd(Ad ad) {
        AdLogger.d("MoPub", "Google AdMob interstitial ad loaded successfully.");
        // Marks the point from which isReady lets showInterstitial display the ad.
        mInterstitialListener.onInterstitialLoaded();
    }

}
