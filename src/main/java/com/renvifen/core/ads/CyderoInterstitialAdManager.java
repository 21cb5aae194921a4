/*
 * Tracks one interstitial through INIT, LOADING, LOADED and FAILED, calling the Ads library to
 * load and show it. loadInterstitialAd starts a request from INIT or FAILED, or from a LOADING
 * state older than LOAD_REFRESH_TIME. The load listener's callbacks then move the state to LOADED
 * or FAILED. showInterstitialAd shows only a LOADED ad and otherwise reports a failure to
 * CyderoClient. The view and dismissed listener are static fields handed to
 * CyderoInterstitialAdActivity, separate from the per-instance load state.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.view.View;

import com.cydero.ads.Ads;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Simple manager for fullscreen interstitial ads.
 */
public class CyderoInterstitialAdManager {

    private static final String TAG = CyderoInterstitialAdManager.class.getCanonicalName();
    /**
     * 60,000 ms; a load still LOADING after this long may be reissued by loadInterstitialAd.
     */
    private static final long LOAD_REFRESH_TIME = 60 * 1000L;
    private static final boolean SHOULD_IMMEDIATELY_LOAD_NEXT_AD = false;

    /**
     * Set when a request is issued; null until the first load.
     */
    @Nullable
    private Date lastAdLoad = null;

    private enum LoadingState {
        INIT,
        LOADING,
        LOADED,
        FAILED
    }

    private InterstitialLoadListener mLoadListener = null;
    private InterstitialShowListener mShowListener = null;
    private Activity activity;
    private LoadingState loadingState;
    /**
     * Static and shared with CyderoInterstitialAdActivity, which reads it on each resume.
     */
    private static View adContentView = null;
    /**
     * Static like adContentView, so the activity finds the listener without a reference to this
     * manager; CyderoInterstitialAdActivity calls it from its exit.
     */
    private static AdDismissedListener adDismissedListener;

    public CyderoInterstitialAdManager(Activity activity) {
        this.activity = activity;
        loadingState = LoadingState.INIT;
        setupListener();
    }

    public static View getAdContentView() {
        return adContentView;
    }

    public static void setAdContentView(View adContentView) {
        CyderoInterstitialAdManager.adContentView = adContentView;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public static CyderoInterstitialAdManager.AdDismissedListener getAdDismissedListener() {
        return adDismissedListener;
    }

    public static void setAdDismissedListener(CyderoInterstitialAdManager.AdDismissedListener adDismissedListener) {
        CyderoInterstitialAdManager.adDismissedListener = adDismissedListener;
    }


    public void latePrecacheInterstitialAd() {

    }

    public synchronized LoadingState getLoadingState() {
        return loadingState;
    }

    public synchronized void setLoadingState(LoadingState loadingState) {
        this.loadingState = loadingState;
    }

    /**
     * A LOADED ad is never reloaded, and a recent LOADING request is left alone. Example: a load
     * begun 30 s ago stays pending, while one begun 70 s ago is reissued.
     */
    public synchronized void loadInterstitialAd() {
        if (loadingState == LoadingState.INIT
          || loadingState == LoadingState.FAILED
          || (loadingState == LoadingState.LOADING && shouldForceAdLoad())) {
            internalLoadInterstitialAd();
        }
    }

    private synchronized void internalLoadInterstitialAd() {
        // The state and timestamp are set before calling the library, so a callback that arrives
        // during the call overwrites LOADING and is not overwritten by it.
        setLoadingState(LoadingState.LOADING);
        lastAdLoad = new Date();
        Ads.loadInterstitialAd(mLoadListener);
    }

    /**
     * Only a LOADED ad is shown; every other state reports a failure to CyderoClient.
     */
    public synchronized void showInterstitialAd() {
        switch (loadingState) {
            case INIT:
            case LOADING:
                CyderoClient.handleInterstitialAdFailure();
                break;
            case LOADED:
                // The state drops back to INIT before showing, so the next loadInterstitialAd call
                // starts a new request rather than treating the shown ad as loaded.
                setLoadingState(LoadingState.INIT);
                internalShowInterstitialAd();
                break;
            case FAILED:
                CyderoClient.handleInterstitialAdFailure();
                // Resetting to INIT lets loadInterstitialAd below accept the retry; the nested
                // synchronized call works because Java monitors are reentrant.
                setLoadingState(LoadingState.INIT);
                loadInterstitialAd(); // try to load new ad
                break;
        }
    }

    private synchronized void internalShowInterstitialAd() {

        Ads.showInterstitialAd(mShowListener);

    }

    private boolean shouldForceAdLoad() {
        // True when no load has been timed yet or when at least 60,000 ms have passed: a request
        // made at 10,000 ms counts as stale from 70,000 ms.
        return lastAdLoad == null || (new Date().getTime() - lastAdLoad.getTime()) >= LOAD_REFRESH_TIME;
    }

    public interface AdDismissedListener {
        void onAdDismissed();
    }

    private void setupListener(){
        // The callbacks may arrive on another thread; state changes go through this manager's
        // monitor, the same one the synchronized methods hold.
        mLoadListener = new InterstitialLoadListener() {
            @Override
            public void onInterstitialReady() {
                // elapsed load time, currently unused
                Date now = new Date();
                if(lastAdLoad!=null){
                    long diff = now.getTime()-lastAdLoad.getTime();
                    long seconds = diff/1000;
                }
                    synchronized (CyderoInterstitialAdManager.this) {
                        setLoadingState(LoadingState.LOADED);
                    }

            }

            @Override
            public void onFailure(AdFailureReason reason) {
                // elapsed load time, currently unused
                Date now = new Date();
                if(lastAdLoad!=null){
                     long diff = now.getTime()-lastAdLoad.getTime();
                     long seconds = diff/1000;
                }

                setLoadingState(LoadingState.FAILED);
            }
        };

        mShowListener = new InterstitialShowListener() {
            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialFinished() {
            }

            @Override
            public void onFailure(AdFailureReason failureReason) {
            }
        };

    }
}
