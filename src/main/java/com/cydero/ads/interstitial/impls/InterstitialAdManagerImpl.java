/*
 * Manages interstitial loading and display on the UI thread on top of a mediator, and looks up the
 * device's advertising id in the background. Loads queue caller listeners, and only the first load
 * while isAdLoaded is clear reaches the mediator. The mediator's ready or failure report is then
 * fanned out to every queued listener. isAdLoaded stays set from load start until display or a
 * show failure, and isAdShowing blocks a second show until dismissal or failure;
 * ManagerShowListener updates both for each show. init must run before any load, since it creates
 * the listener list and the mediator.
 */
package com.cydero.ads.interstitial.impls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cydero.ads.Ads;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdManager;
import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.utils.AdvertisingIdSource;
import com.cydero.ads.utils.CalledFromWrongThreadException;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InterstitialAdManagerImpl implements InterstitialAdManager,
                                                  InterstitialProviderLoadListener,
                                                  AdvertisingIdSource {

    private static final String TAG = InterstitialAdManagerImpl.class.getSimpleName();

    protected InterstitialAdMediator mediator;

    private boolean isAdLoaded;
    private boolean isAdShowing;
    protected List<InterstitialLoadListener> loadListeners;
    /**
     * Written by the lookup thread and read from the UI thread; null until the lookup succeeds,
     * and it stays null if the lookup fails.
     */
    private volatile String advertisingId;

    public InterstitialAdManagerImpl(){
    }

    /**
     * Re-running init replaces the listener list and the mediator, and clears the advertising id
     * until the new lookup finishes.
     */
    public InterstitialAdManager init(Application application) {
        loadListeners = new ArrayList<>();

        mediator = initStandardMediator(application);
        advertisingId = null;
        requestAdvertisingIdAsync(application);
        return this;
    }

    /**
     * Overridable hook; by default it takes the shared interstitial mediator from Providers.
     */
    protected InterstitialAdMediator initStandardMediator(Application application) {
        return Providers.getInstance().getMopubMediator();
    }

    @Override
    public void loadInterstitialAd(Activity activity, InterstitialLoadListener callback) {
        // Off the UI thread the call is only logged; the callback is neither stored nor invoked.
        if (!isOnUiThread()) {
            logAndroidError("Load/show ad methods must be called on the UI thread", new CalledFromWrongThreadException());
            return;
        }

        // Registered before the loading check, so a caller arriving mid-load still hears the
        // single outcome.
        loadListeners.add(callback);

        logEvent(EventType.AD_LOAD_REQUESTED);

        // isAdLoaded doubles as the in-progress flag and is set before the mediator call. A first
        // load starts the mediator, and a second load before the result only logs ALREADY_LOADING.
        // Both listeners then get the one ready or failure report.
        if (!isLoading()) {
            isAdLoaded = true;
            mediator.loadInterstitialAd(activity, this);
        } else {
            logError(EventType.AD_LOAD_FAILED,
                     new Pair<String, Object>("Extra", "Ad Already Loading, registering listener"),
                     AdLog.reasonExtra(AdFailureReason.ALREADY_LOADING));
        }
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialShowListener callback) {
        if (!isOnUiThread()) {
            logAndroidError("Load/show ad methods must be called on the UI thread", new CalledFromWrongThreadException());
            return;
        }

        // With no show in progress, the mediator shows with a listener that updates the flags;
        // otherwise the caller, if it gave a callback, gets INTERSTITIAL_ALREADY_DISPLAYING at
        // once.
        if (!isShowing()) {
            mediator.showInterstitialAd(activity, createInterstitialShowListener(callback));
        } else {
            logError(EventType.AD_DISPLAY_FAILED,
                     new Pair<String, Object>("Error", "Ad already showing"),
                     AdLog.reasonExtra(AdFailureReason.INTERSTITIAL_ALREADY_DISPLAYING));
            if (callback != null) {
                callback.onFailure(AdFailureReason.INTERSTITIAL_ALREADY_DISPLAYING);
            }
        }
    }

    @NonNull
    private ManagerShowListener createInterstitialShowListener(InterstitialShowListener callback) {
        return new ManagerShowListener(callback) {
            @Override
            public void onInterstitialShowFailure(AdFailureReason reason) {
                super.onInterstitialShowFailure(reason);
            }
        };
    }

    @Override
    public void onInterstitialReady() {
        logEvent(EventType.AD_LOAD_SUCCEEDED);

        // Success leaves isAdLoaded set. Later loads only register listeners until a display or a
        // show failure clears the flag.
        // Cleared before notifying, so each listener fires once per load.
        List<InterstitialLoadListener> listeners = new ArrayList<>(loadListeners);
        loadListeners.clear();

        // Walking the copy lets a listener call loadInterstitialAd from its callback; because
        // isAdLoaded is still set, that call only queues a new listener.
        for(InterstitialLoadListener listener:listeners){
            listener.onInterstitialReady();
        }
    }

    @Override
    public void onInterstitialLoadFailure(AdFailureReason reason) {
        logError(EventType.AD_LOAD_FAILED, AdLog.reasonExtra(reason));

        // Same copy-then-clear as on success, but the flag is cleared before notifying, so a
        // listener can start a fresh load from onFailure.
        List<InterstitialLoadListener> listeners = new ArrayList<>(loadListeners);
        loadListeners.clear();
        isAdLoaded = false;

        for(InterstitialLoadListener listener:listeners){
            listener.onFailure(reason);
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        mediator.onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mediator.onActivityStarted(activity);
    }


    @Override
    public void onActivityResumed(Activity activity) {
        mediator.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mediator.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mediator.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mediator.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mediator.onActivityDestroyed(activity);
    }

    /**
     * The thread check, flag reads, activity lookup and logging go through protected methods so
     * subclasses can replace them.
     */
    protected boolean isOnUiThread() {
        return Utils.isOnUiThread();
    }

    /**
     * True from load start until display or a show failure, which also covers an ad that has
     * loaded but has not been shown.
     */
    protected boolean isLoading() {
        return isAdLoaded;
    }

    protected boolean isShowing() {
        return isAdShowing;
    }

    protected Activity getCurrentActivity() {
        return Ads.getCurrentActivity();
    }

    protected void logError(EventType eventType, Pair<String, Object>... parameters) {
        AdLog.log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, eventType, parameters);
    }

    protected void logAndroidError(String message, Exception exception) {
        Log.e(TAG, message, exception);
    }

    protected void logEvent(EventType eventType) {
        AdLog.log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, eventType);
    }

    /** Advertising Id Retrieval stuff. **/

    @Override
    public @Nullable String getAdvertisingId(){
        // Null until the background lookup has finished with a result.
        return advertisingId;
    }

    protected void requestAdvertisingIdAsync(final Application application) {
        // A separate thread is used because getAdvertisingIdInfo blocks and must not run on the
        // main thread.
        new Thread() {
            @Override
            public void run() {
                requestAdvertisingId(application);
            }
        }.start();
    }

    private void requestAdvertisingId(Context context) {
        AdvertisingIdClient.Info info = null;

        try {
            // IO and Play Services errors are swallowed, leaving info null and the id unchanged.
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException |
                GooglePlayServicesNotAvailableException |
                GooglePlayServicesRepairableException ignored) {
        }

        if (info != null) {
            synchronized (this) {
                advertisingId = info.getId();
            }
        }
    }

    /**
     * Wraps one show's caller listener, which may be null; in that case events are only logged,
     * and the flags change as each method shows.
     */
    private class ManagerShowListener implements InterstitialProviderShowListener {
        InterstitialShowListener wrappedListener;

        private ManagerShowListener(InterstitialShowListener callback) {
            wrappedListener = callback;
        }

        private void log(SystemLayer source, AdNetwork network, AdType adType, EventType eventType, AdFailureReason reason){
            AdLog.log(source, network, adType, eventType, AdLog.reasonExtra(reason));
        }

        private void log(SystemLayer source, AdNetwork network, AdType adType, EventType eventType){
            AdLog.log(source, network, adType, eventType);
        }

        @Override
        public void onInterstitialShown() {
            log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);

            // Clearing isAdLoaded on display lets the next loadInterstitialAd reach the mediator.
            isAdLoaded = false;

            if (wrappedListener != null) {
                // isAdShowing is set only when a caller listener exists.
                isAdShowing = true;
                wrappedListener.onInterstitialShown();
            }
        }

        @Override
        public void onInterstitialDismissed() {
            log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISMISSED);

            // Unblocks the next show.
            isAdShowing = false;

            if (wrappedListener != null) {
                wrappedListener.onInterstitialFinished();
            }
        }

        @Override
        public void onRemoveAds(Context context) {
            // Sent as a local broadcast with this action, so only receivers registered with
            // LocalBroadcastManager in this process see it.
            Intent intent = new Intent("com.cydero.ads.remove_ads");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void onInterstitialShowFailure(AdFailureReason reason) {
            log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, reason);

            // Both flags are cleared, so the next load and the next show are both allowed.
            isAdLoaded = false;
            isAdShowing = false;

            if (wrappedListener != null) {
                wrappedListener.onFailure(reason);
            }
        }

        @Override
        public void onInterstitialClicked() {
            // Clicks are logged but not passed on to the caller.
            log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_CLICKED);
        }
    }

}
