/*
 * Runs one interstitial ad from a CustomEventInterstitial subclass through the states IDLE,
 * LOADING, LOADED and SHOWING. cycle() starts a load from IDLE or a show from LOADED. load()
 * builds a fresh instance through reflection and hands it empty extras and the one listener
 * created in the constructor. That listener moves the state forward, logs how long the load took,
 * and discards the instance on failure or dismissal. The delegate is told on the UI thread whether
 * to offer load or show, and it is told nothing when the context is not an Activity.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InterstitialAdNetworkController {

    private static final String TAG = InterstitialAdNetworkController.class.getCanonicalName();

    /**
     * Each callback goes through runOnMainThread: setToLoad after a failure or dismissal,
     * setToShow after a load, and hideButton when a load or show starts.
     */
    public interface InterstitialAdNetworkControllerDelegate {
        void setToLoad();
        void setToShow();
        void hideButton();
    }

    /**
     * Default state for the controller.
     * Next state - LOADING
     */
    enum CustomEventInterstitialState {
        IDLE,
        LOADING,
        /**
         * Set only by onInterstitialLoaded; it is the only state in which show() acts.
         */
        LOADED,
        SHOWING
    }

    /**
     * Reset on every load() from IDLE, even when creating the instance fails; while it is null,
     * the elapsed time logs as 0.
     */
    @Nullable
    private Date adLoadStartTime = null;

    private Class<? extends CustomEventInterstitial> customEventInterstitialSubclass;
    private CustomEventInterstitial customEventInterstitial;
    /**
     * Created once in the constructor and passed to every loadInterstitial call, so its callbacks
     * always act on the current customEventInterstitial field.
     */
    CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener;
    CustomEventInterstitialState customEventInterstitialState;
    InterstitialAdNetworkControllerDelegate delegate;

    private Context context;

    public InterstitialAdNetworkController(Context context, Class<? extends CustomEventInterstitial> customEventInterstitialSubclass, InterstitialAdNetworkControllerDelegate interstitialAdNetworkControllerDelegate) {
        this.context = context;
        this.customEventInterstitialSubclass = customEventInterstitialSubclass;
        this.customEventInterstitialState = CustomEventInterstitialState.IDLE;
        this.delegate = interstitialAdNetworkControllerDelegate;

        customEventInterstitialListener =  new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() {
                Date currentTime = new Date();
                // Example: load() at 1000 ms and a callback at 1350 ms give "(350ms)" in the log.
                long elapsed = adLoadStartTime != null ? currentTime.getTime() - adLoadStartTime.getTime() : 0;
                InterstitialAdLogEventController.logProxyLifecycleAdLogEvent(customEventInterstitialSubclass, "ad network controller ad loaded ("+elapsed+"ms)");
                customEventInterstitialState = CustomEventInterstitialState.LOADED;

                delegateSetToShow();
            }

            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                Date currentTime = new Date();
                long elapsed = adLoadStartTime != null ? currentTime.getTime() - adLoadStartTime.getTime() : 0;
                InterstitialAdLogEventController.logProxyLifecycleAdLogEvent(customEventInterstitialSubclass, "ad network controller ad failed ("+elapsed+"ms)");
                // Back to IDLE with the instance invalidated and cleared, so the next load()
                // builds a new one.
                customEventInterstitialState = CustomEventInterstitialState.IDLE;
                if (customEventInterstitial != null) {
                    customEventInterstitial.onInvalidate();
                    customEventInterstitial = null;
                }

                delegateSetToLoad();
            }

            public void onInterstitialShown() {
                customEventInterstitialState = CustomEventInterstitialState.SHOWING;
            }

            // Clicks and leaving the app change no state; only shown and dismissed do.
            public void onInterstitialClicked() {
                // do nothing
            }

            public void onLeaveApplication() {
                // do nothing
            }

            public void onInterstitialDismissed() {
                customEventInterstitialState = CustomEventInterstitialState.IDLE;
                if (customEventInterstitial != null) {
                    customEventInterstitial.onInvalidate();
                    customEventInterstitial = null;
                }

                delegateSetToLoad();
            }
        };
    };

    /**
     * In LOADING or SHOWING nothing happens, so repeated calls during a load never start a second
     * one.
     */
    public synchronized void cycle() {
        if (customEventInterstitialState == CustomEventInterstitialState.IDLE) {
            load();
        } else if (customEventInterstitialState == CustomEventInterstitialState.LOADED) {
            show();
        }
    }

    public synchronized void load() {
        if (customEventInterstitialState == CustomEventInterstitialState.IDLE) {
            adLoadStartTime = new Date();
            customEventInterstitial = createCustomEventInterstitial();
            // When construction fails, the state stays IDLE and no delegate call is made, so a
            // later load() simply tries again.
            if (customEventInterstitial == null) {
                return;
            }
            Map<String, Object> localExtras = new HashMap<>();
            Map<String, String> serverExtras = new HashMap<>();
            // Set before loadInterstitial, so a callback that fires synchronously inside it
            // (LOADED or IDLE) is not overwritten afterwards.
            customEventInterstitialState = CustomEventInterstitialState.LOADING;

            delegateHideButton();

        //     fire off the controlled load
            customEventInterstitial.loadInterstitial(context, customEventInterstitialListener, localExtras, serverExtras);
        }
    }

    public synchronized void show() {
        if (customEventInterstitialState == CustomEventInterstitialState.LOADED) {
            // SHOWING is set before showInterstitial for the same reason; a later cycle() is then
            // ignored until dismissal or failure returns IDLE.
            customEventInterstitialState = CustomEventInterstitialState.SHOWING;

            delegateHideButton();

            customEventInterstitial.showInterstitial();
        }
    }

    private CustomEventInterstitial createCustomEventInterstitial() {
        CustomEventInterstitial interstitial = null;
        try {
            // A null parameter-type array asks for the no-argument constructor; setAccessible lets
            // a non-public one be used, and any reflective failure yields null.
            Constructor<? extends CustomEventInterstitial> constructor = customEventInterstitialSubclass.getDeclaredConstructor((Class[])null);
            constructor.setAccessible(true);
            interstitial = constructor.newInstance();
        } catch (NoSuchMethodException | InstantiationException | InvocationTargetException | IllegalAccessException e) {
            interstitial = null;
        }
        return interstitial;
    }

    private void delegateSetToLoad() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.setToLoad();
            }
        });
    }

    private void delegateSetToShow() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.setToShow();
            }
        });
    }

    private void delegateHideButton() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.hideButton();
            }
        });
    }

    private void runOnMainThread(@NotNull Runnable runnable) {
        // Runnables are dropped when the context is not an Activity; runOnUiThread runs at once if
        // already on the UI thread and otherwise posts.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        }
    }

    public void destroy() {
        // Invalidates the instance only outside IDLE, because in IDLE it has already been
        // invalidated and cleared or never created.
        if (customEventInterstitialState != CustomEventInterstitialState.IDLE) {
            if (customEventInterstitial != null) {
                 customEventInterstitial.onInvalidate();
            }
        }
    }

}
