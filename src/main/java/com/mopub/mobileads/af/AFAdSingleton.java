/*
 * Wraps one process-wide ApplifierImpact session and turns its SDK callbacks into interstitial
 * listener calls. getInstance(Activity) creates it once, which starts the SDK with the configured
 * id and builds the show options. loadAd then answers at once when campaigns are known to be
 * available, fails at once after a fetch failure, or else waits on a 60-second timeout. A campaign
 * callback or the timeout settles a waiting load and clears isApparentlyLoading, so each wait
 * reports one outcome. showAd hands the stored options to the SDK, and onResume moves the SDK to
 * each resumed activity.
 */
package com.mopub.mobileads.af;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.applifier.impact.android.ApplifierImpact;
import com.applifier.impact.android.IApplifierImpactListener;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBAFInterstitialCustomEvent;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdSingleton;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;
import com.renvifen.core.util.LifecycleObserver;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class AFAdSingleton extends AdSingleton implements LifecycleObserver, IApplifierImpactListener {
    private static AFAdSingleton instance;

    private static final long TIMEOUT_MILLISECONDS = 60000;//60 seconds
    /**
     * True from a load that found no campaigns until that wait is settled by a callback, the
     * timeout or invalidate; it stops a second timeout being posted.
     */
    private boolean isApparentlyLoading = false;
    /**
     * Set only by onCampaignsFetchFailed and never reset in this class, so every later loadAd
     * fails at once with NO_FILL.
     */
    private boolean hasFailed = false;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * singleton, and the timeout runs there.
     */
    private Handler timeoutHandler = new Handler();
    private Runnable handleTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if a load is still waiting; clearing the flag afterwards keeps a late
            // onCampaignsAvailable from also reporting loaded.
            if (isApparentlyLoading) {
                InterstitialAdLogEventController.logNetworkLogAdLogEvent(
                        WBAFInterstitialCustomEvent.class,
                        "no campaigns became available in the last " + TIMEOUT_MILLISECONDS + "ms"
                );
                safeListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                isApparentlyLoading = false;
            }
        }
    };

    /**
     * Returns the current instance without creating one; null until getInstance(Activity) has run.
     */
    @Nullable
    public static AFAdSingleton getInstance() {
        return instance;
    }

    /**
     * Creates the singleton from the first activity passed, with no locking; later activities
     * don't reach the constructor and only reach the SDK through onResume.
     */
    public static AFAdSingleton getInstance(Activity activity) {
        if (instance == null) {
            instance = new AFAdSingleton(activity);
        }
        return instance;
    }

    private static final String TAG = AFAdSingleton.class.getCanonicalName();
    /**
     * Show options passed to the SDK on every showAd; set up in the constructor, and showAd may
     * add the user id.
     */
    Map<String, Object> options = new HashMap<>();
    /**
     * Becomes true on the first onCampaignsAvailable and is never reset here, so every later
     * loadAd reports loaded at once.
     */
    private AtomicBoolean campaignsAvailable = new AtomicBoolean(false);

    /**
     * Passes this object as the SDK listener so campaign and open/close callbacks arrive here. The
     * mute option is read from settings only once, so a later change to that setting doesn't reach
     * ads shown by this instance.
     */
    private AFAdSingleton(Activity activity) {
        ApplifierImpact.setDebugMode(false);
        ApplifierImpact.setTestMode(false);
        new ApplifierImpact(activity, AdConfig.getCurrentConfiguration().getApplifierId(), this);
        options.put("noOfferScreen", true);
        options.put("useDeviceOrientationForVideo", true);
        options.put("muteVideoSounds", Settings.getMutableBoolean(R.bool.ads_applifier_mute_enabled));
        InterstitialAdLogEventController.logInternalLoadLogEvent(WBAFInterstitialCustomEvent.class);
    }

    @Override
    public void loadAd(CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener) {
        // Runs before any branch below; the failure branch then calls the given listener directly,
        // while the other branches go through safeListener.
        super.loadAd(customEventInterstitialListener);
        if (hasFailed) {
            InterstitialAdLogEventController.logNetworkLogAdLogEvent(
                    WBAFInterstitialCustomEvent.class,
                    "already failed to fetch campaigns.  Failing immediately"
            );
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
            return;
        }
        if(campaignsAvailable.get()) {
            this.safeListener.onInterstitialLoaded();
        } else {
            InterstitialAdLogEventController.logNetworkLogAdLogEvent(
                    WBAFInterstitialCustomEvent.class,
                    "no campaigns are available yet"
            );
            // A second load while one is waiting keeps the first deadline: e.g. a load at 0 s and
            // another at 30 s both settle by the timeout at 60 s at the latest.
            if (!isApparentlyLoading) {
                timeoutHandler.postDelayed(
                        handleTimeoutRunnable,
                        TIMEOUT_MILLISECONDS
                );
                isApparentlyLoading = true;
            }
        }
    }

    @Override
    public void showAd() {
        long userId = Preferences.getInstance().getUserId();
        // The sid is added only for a positive id, so 0 or -1 leaves it out. A sid stored by an
        // earlier show stays in the map, because nothing removes it.
        if (userId > 0) {
            options.put("sid", userId);
        }
        ApplifierImpact.instance.showImpact(options);
    }

    @Override
    public void invalidate() {
        // Cancels the pending timeout before the base invalidate so it can't fire later; hasFailed
        // and campaignsAvailable keep their values.
        timeoutHandler.removeCallbacks(handleTimeoutRunnable);
        isApparentlyLoading = false;
        Timber.d("invalidate in AFAdSingleton");
        super.invalidate();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Keeps the shared SDK bound to the activity that is now in front.
        ApplifierImpact.instance.changeActivity(activity);
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onImpactClose() {
        safeListener.onInterstitialDismissed();
    }

    @Override
    public void onImpactOpen() {
        safeListener.onInterstitialShown();
    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {

    }

    @Override
    public void onCampaignsAvailable() {
        // Recorded even when no load is waiting, so the next loadAd answers at once; a waiting
        // load is reported loaded and its timeout canceled.
        campaignsAvailable.set(true);
        InterstitialAdLogEventController.logNetworkLogAdLogEvent(
                WBAFInterstitialCustomEvent.class,
                "campaigns available"
        );
        if (isApparentlyLoading) {
            safeListener.onInterstitialLoaded();
            timeoutHandler.removeCallbacks(handleTimeoutRunnable);
            isApparentlyLoading = false;
        }
    }

    @Override
    public void onCampaignsFetchFailed() {
        InterstitialAdLogEventController.logNetworkLogAdLogEvent(
                WBAFInterstitialCustomEvent.class,
                "failed to fetch campaigns"
        );
        // Makes the failure permanent: a waiting load fails now with NETWORK_NO_FILL, while any
        // later load fails at once with NO_FILL.
        hasFailed = true;
        if (isApparentlyLoading) {
            safeListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            timeoutHandler.removeCallbacks(handleTimeoutRunnable);
            isApparentlyLoading = false;
        }
    }
}
