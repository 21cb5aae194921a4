/*
 * Loads and shows an InMobi interstitial for MoPub, and forwards each InMobi listener callback to
 * the stored MoPub listener. A load needs an Activity. It starts at once for the DICE game or when
 * a GameActivity is current or active. Otherwise it registers on the event bus and waits for a
 * GameActivity event, and reports a configuration error if none arrives within 10 seconds. The
 * handler, runnable and registration flag are shared between the load path, the timer, the bus
 * callback and onInvalidate. teardownTimeout is where the timer is cancelled and the bus
 * registration is released.
 */
package com.mopub.mobileads.inmobi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.InMobiInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdLogger;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;

import java.util.HashMap;
import java.util.Map;

public class SimpleInMobiInterstitialCustomEvent extends CustomEventInterstitial implements
        IMAdInterstitialListener {

    private static final String TAG = SimpleInMobiInterstitialCustomEvent.class.getCanonicalName();
    /**
     * Server-extras key for the InMobi id; when the key is absent or maps to null, the id comes
     * from AdConfig instead.
     */
    public static final String APID_KEY = "adUnitID";

    /**
     * Stays null until internalLoad runs; showInterstitial dereferences it without a check, so it
     * must only be called after a load.
     */
    private IMAdInterstitial mInMobiInterstitial;
    private CustomEventInterstitialListener mInterstitialListener;

    /**
     * A non-null handler means a wait for a GameActivity is pending; teardownTimeout clears it.
     */
    Handler timeoutHandler;
    Runnable timeoutRunnable;
    private String apid;
    /**
     * Lets teardownTimeout release the event-bus registration only when one was made.
     */
    boolean hasRegisteredForEvents = false;
    /**
     * The wait for a GameActivity gives up after 10000 ms, that is 10 seconds.
     */
    private static final long RETRY_TIME_IN_MILLISECONDS = 10000L;

    @Override
    protected void loadInterstitial(final Context context,
            final CustomEventInterstitialListener customEventInterstitialListener,
            final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        // Stored before anything else, because the SDK callbacks and the timeout report through
        // this field.
        mInterstitialListener = customEventInterstitialListener;

        // A context that is not an Activity fails at once, before any SDK object is created.
        if (!(context instanceof Activity)) {
            customEventInterstitialListener
                    .onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            Activity activity = (Activity) context;
            apid = serverExtras.get(APID_KEY);
            if (apid == null) {
                apid = AdConfig.getCurrentConfiguration().getInMobiInterstitialId();
            }
            // The DICE game, or a caller that is already a GameActivity, loads at once with the
            // given activity.
            if (Config.GAME == Enums.Games.DICE || (activity instanceof GameActivity)) {
                internalLoad(activity);
            } else {
                // Wait for a game activity to become active before loading
                activity = BaseActivity.getActiveInstance();
                // If the globally active activity is a GameActivity, the load uses that activity
                // instead of the caller.
                if (activity instanceof GameActivity) {
                    internalLoad(activity);
                } else {
                    // The timer is set up before registering so that timeoutHandler is non-null if
                    // a bus event arrives right away; otherwise teardownTimeout would skip the
                    // unregister and leave the timer to fire later.
                    setupTimeout();
                    registerForEvents();
                }

            }
        }
    }

    /**
     * Each call creates a new IMAdInterstitial bound to the activity and the current apid, sets
     * this object as its listener, and adds a single "tp" request parameter. It then starts the
     * load and logs an internal-load event under InMobiInterstitial.
     */
    private void internalLoad(Activity activity) {
        mInMobiInterstitial = new IMAdInterstitial(activity, apid);
        mInMobiInterstitial.setIMAdInterstitialListener(this);
        IMAdRequest imAdRequest = new IMAdRequest();
        Map<String, String> requestParameters = new HashMap<String, String>();
        requestParameters.put("tp", "c_mopub");
        imAdRequest.setRequestParams(requestParameters);
        mInMobiInterstitial.loadNewAd(imAdRequest);
        InterstitialAdLogEventController.logInternalLoadLogEvent(InMobiInterstitial.class);
    }

    @Override
    protected void showInterstitial() {
        AdLogger.d("MoPub", "Showing InMobi interstitial ad.");
        // Delegates straight to the SDK object, so this fails if no load has created it.
        mInMobiInterstitial.show();
    }

    private void setupTimeout() {
        // A new Handler posts to the looper of the thread that runs loadInterstitial.
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Teardown runs first so the bus registration is released; a GameActivity event
                // arriving after the failure report then cannot start a load.
                teardownTimeout();
                mInterstitialListener
                .onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, RETRY_TIME_IN_MILLISECONDS);
    }

    private void teardownTimeout() {
        // A null handler means no wait is pending, so repeat calls, such as onInvalidate after a
        // direct load, do nothing.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler = null;
            if (hasRegisteredForEvents) {
                unregisterForEvents();
            }
        }
    }

    private void registerForEvents() {
        // After this call, onEventAsync can receive activity events from the bus.
        Application.getEventBus().register(this);
        hasRegisteredForEvents = true;
    }

    private void unregisterForEvents() {
        hasRegisteredForEvents = false;
        Application.getEventBus().unregister(this);
    }

    @EventBusCallable
    public void onEventAsync(BaseActivity baseActivity) {
        // Only a GameActivity ends the wait; other BaseActivity events are ignored and the timer
        // keeps running. Teardown comes before the load so the timer cannot later report a failure
        // for a load that has started.
        if (baseActivity instanceof GameActivity) {
            teardownTimeout();
            internalLoad(baseActivity);
        }
    }

    @Override
    protected void onInvalidate() {
        // Detaching the listener stops late SDK callbacks from reaching the MoPub listener; the
        // teardown also cancels any pending wait and registration.
        if (mInMobiInterstitial != null) {
            mInMobiInterstitial.setIMAdInterstitialListener(null);
        }
        teardownTimeout();
    }

    @Override
    public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
        AdLogger.d("MoPub", "InMobi interstitial ad loaded successfully.");
        mInterstitialListener.onInterstitialLoaded();
    }

    @Override
    public void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode) {
        AdLogger.d("MoPub", "InMobi interstitial ad failed to load.");
        // Logs the InMobi numeric code and enum name. Every InMobi failure reaches MoPub as
        // NETWORK_NO_FILL.
        InterstitialAdLogEventController.logNetworkLogAdLogEvent(InMobiInterstitial.class, "Error code"+errorCode.getErrorCode() + " " + errorCode.name());
        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    @Override
    public void onShowAdScreen(IMAdInterstitial adInterstitial) {
        mInterstitialListener.onInterstitialShown();
    }

    @Override
    public void onLeaveApplication(IMAdInterstitial adInterstitial) {
        // Leaving the application is reported to MoPub as a click.
        AdLogger.d("MoPub", "InMobi interstitial ad leaving application.");
        mInterstitialListener.onInterstitialClicked();
    }

    @Override
    public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
        AdLogger.d("MoPub", "InMobi interstitial ad dismissed.");
        mInterstitialListener.onInterstitialDismissed();
    }
}
