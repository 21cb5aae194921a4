/*
 * Wraps one MoPubInterstitial with a four-state load machine guarded by the instance lock.
 * loadInterstitialAd starts a load from INIT or FAILED, or from LOADING once the previous load
 * began a minute or more ago; the SDK listener then moves the state to LOADED or FAILED.
 * showInterstitialAd shows only a LOADED ad and resets to INIT, while other states call
 * MoPubClient's failover and FAILED also starts a fresh load. Static fields hold the ad content
 * view and dismissed listener read by the full-screen ad activity.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.mopub.mobileads.AbstractCustomEventInterstitialPrecacheSingletonProxy;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class MoPubInterstitialAdManager {
    private static final String TAG = MoPubInterstitialAdManager.class.getCanonicalName();

    // Time in milliseconds after which a load still in progress is replaced by a new one.
    private static final long LOAD_REFRESH_TIME = 1 * 60 * 1000;
    // Should immediately load the next interstital ad
    private static final boolean SHOULD_IMMEDIATELY_LOAD_NEXT_AD = false;

    /**
     * Static, so the ad activity can read it without holding a manager; the activity attaches it
     * on resume.
     */
    private static View adContentView = null;
    /**
     * Action sent through LocalBroadcastManager, so only receivers in this process get it.
     */
    public static final String LATE_PRECACHE = "com.renvifen.core.ads.MoPubInterstitialAdManager$LATE_PRECACHE";

    private static AdDismissedListener adDismissedListener;

    private enum LoadingState {INIT, LOADING, LOADED, FAILED} // INIT == not loading
    private MoPubInterstitial moPubInterstitial;
    private Activity activity;
    private LoadingState loadingState;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Start time of the latest load; null until the first load begins.
     */
    @Nullable
    private Date lastAdLoad = null;

    public static interface AdDismissedListener {
        public void onAdDismissed();
    }

    public MoPubInterstitialAdManager(Activity activity) {
        this.activity = activity;
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        // Ad unit comes from the current configuration, or an empty string when none is loaded.
        moPubInterstitial = new MoPubInterstitial(activity, MoPubClient.getMoPubAdUnit());

        // keyword targeting
        MoPubKeywords mopubKeywords = new MoPubKeywords();
        // Keywords are comma-joined entries such as device:kindlefire.
        moPubInterstitial.setKeywords(mopubKeywords.toString());

        this.loadingState = LoadingState.INIT;

        setupListener();
    }

    // -- ad content view --

    public static View getAdContentView() {
        return adContentView;
    }

    public static void setAdContentView(View adContentView) {
        MoPubInterstitialAdManager.adContentView = adContentView;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        if (this.moPubInterstitial != null) {
            this.moPubInterstitial.setActivity(activity);
        }
        this.activity = activity;
    }

    public static AdDismissedListener getAdDismissedListener() {
        return adDismissedListener;
    }

    public static void setAdDismissedListener(AdDismissedListener newAdDismissedListener) {
        adDismissedListener = newAdDismissedListener;
    }


    public synchronized LoadingState getLoadingState() {
        return loadingState;
    }

    public synchronized void setLoadingState(LoadingState loadingState) {
        this.loadingState = loadingState;
    }

    public synchronized void loadInterstitialAd() {
        // Example: a LOADING request started 30 s ago is left alone, while one started 61 s ago is
        // replaced by a new load.
        if (loadingState == LoadingState.INIT || loadingState == LoadingState.FAILED || (loadingState == LoadingState.LOADING && shouldForceAdLoad())) {
            internalLoadInterstitialAd();
        }
    }

    private synchronized void internalLoadInterstitialAd() {
        // State moves to LOADING before the SDK call, so repeated calls within the minute do not
        // start a second load.
        setLoadingState(LoadingState.LOADING);
        InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("load interstitial");
        lastAdLoad = new Date();
        moPubInterstitial.load();
    }

    public void latePrecacheInterstitialAd() {
        localBroadcastManager.sendBroadcast(new Intent(LATE_PRECACHE));
    }

    public synchronized void showInterstitialAd() {
        // INIT and LOADING hand over to failover without starting a load.
        switch (loadingState) {
            case INIT: // fall through
            case LOADING:
                MoPubClient.handleInterstitialAdFailure();
                break;

            case LOADED:
                // Reset to INIT before showing so the next loadInterstitialAd call starts a new
                // load; showing does not trigger one itself.
                setLoadingState(LoadingState.INIT);
                internalShowInterstitialAd();
                break;

            case FAILED:
                MoPubClient.handleInterstitialAdFailure();
                setLoadingState(LoadingState.INIT);
                // State is INIT by now, so this call always starts a new load.
                loadInterstitialAd();
                break;
            default:
                // do nothing.
                break;
        }
    }

    private synchronized void internalShowInterstitialAd() {
        InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("show interstitial");
        moPubInterstitial.show();

    }

    private boolean shouldForceAdLoad() {
        // Forces a load when no start time exists or when at least 60000 ms have passed since the
        // last start.
        boolean shouldForce = lastAdLoad == null || (new Date().getTime() - lastAdLoad.getTime()) >= LOAD_REFRESH_TIME;
        if (shouldForce) {
            InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("current ad took more than " + LOAD_REFRESH_TIME + "ms to load.  Loading the next ad.");
        }
        return shouldForce;
    }

    private void setupListener() {
        MoPubInterstitial.InterstitialAdListener listener = new MoPubInterstitial.InterstitialAdListener() {

            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Date currentTime = new Date();
                // Stays 0 when no start time was recorded.
                long timeToLoad = 0;
                if (lastAdLoad != null) {
                    timeToLoad = currentTime.getTime() - lastAdLoad.getTime();
                }
                InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("interstitial loaded (" + timeToLoad + "ms)");
                // Updates under the same manager lock that loadInterstitialAd and
                // showInterstitialAd hold.
                synchronized (MoPubInterstitialAdManager.this) {
                    setLoadingState(LoadingState.LOADED);
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

                InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("interstitial shown");

            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Date currentTime = new Date();
                long timeToLoad = 0;
                if (lastAdLoad != null) {
                    timeToLoad = currentTime.getTime() - lastAdLoad.getTime();
                }
                InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("interstitial failed (" + timeToLoad + "ms)");
                // FAILED lets the next load or show call retry.
                setLoadingState(LoadingState.FAILED);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("interstitial dismissed");
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }
        };

        moPubInterstitial.setInterstitialAdListener(listener);
    }

    public void destroy() {
        // Releases the SDK interstitial; MoPubClient.destroySharedClient calls this.
        moPubInterstitial.destroy();
    }

    /**
     * Initialize the third-party interstitial networks with the given activity
     */
    public static void initializeNetworks(Activity activity) {
        // third-party interstitial networks
        AbstractCustomEventInterstitialPrecacheSingletonProxy.initializeWithActivity(activity);
    }
}
