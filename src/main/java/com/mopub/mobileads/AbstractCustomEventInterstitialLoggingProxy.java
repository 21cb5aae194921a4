/*
 * Wraps a concrete interstitial ad adapter so that each lifecycle step is logged before it is
 * passed on. loadInterstitial builds a fresh underlying instance by reflection. It then hands that
 * instance a listener that records each callback before forwarding it to the caller's listener,
 * adding the elapsed load time for loaded and failed. showInterstitial and onInvalidate use the
 * instance stored in the field, so they rely on loadInterstitial having run first. Every record
 * goes through recordEvent, which labels events with the apparent class rather than the underlying
 * one.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.renvifen.core.ads.AdLogger;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Map;

public abstract class AbstractCustomEventInterstitialLoggingProxy extends CustomEventInterstitial {

    private static final String TAG = AbstractCustomEventInterstitialLoggingProxy.class.getCanonicalName();

    /**
     * Set by getUnderlyingCustomEventInterstitial and null until a load has created an instance; a
     * failed construction leaves the previous value in place.
     */
    CustomEventInterstitial underlyingCustomEventInterstitial;

    /**
     * The class whose canonical name labels every logged event.
     */
    public abstract Class<? extends CustomEventInterstitial> getApparentClass();
    /**
     * The adapter class that is actually instantiated and driven by this proxy.
     */
    public abstract Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass();

    /**
     * Creates a new instance on every call through the no-argument declared constructor, made
     * accessible so that a non-public constructor also works. A reflective failure is only logged,
     * and the earlier field value, possibly null, is returned instead.
     */
    CustomEventInterstitial getUnderlyingCustomEventInterstitial() {
        try {
            Class<? extends CustomEventInterstitial> customEventInterstitialClass = getUnderlyingCustomEventInterstitialSubclass();
            Constructor<? extends CustomEventInterstitial> constructor = customEventInterstitialClass.getDeclaredConstructor((Class<?>[])null);
            constructor.setAccessible(true);
            underlyingCustomEventInterstitial = constructor.newInstance();
        } catch (InvocationTargetException e) {
            AdLogger.e(TAG, "InvocationTargetException", e);
        } catch (NoSuchMethodException e) {
            AdLogger.e(TAG, "NoSuchMethodException", e);
        } catch (InstantiationException e) {
            AdLogger.e(TAG, "InstantiationException", e);
        } catch (IllegalAccessException e) {
            AdLogger.e(TAG, "IllegalAccessException", e);
        }
        return underlyingCustomEventInterstitial;
    }

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        recordLoadInterstitial();
        CustomEventInterstitial underlyingCustomEventInterstitial = getUnderlyingCustomEventInterstitial();
        // Captured after the underlying instance is built, so the reflection cost is excluded from
        // the measured load time.
        final Date adLoadStartTime = new Date();
        CustomEventInterstitialListener mediatingCustomEventInterstitialListener = new CustomEventInterstitialListener() {
            @Override
            public void onInterstitialLoaded() {
                Date currentTime = new Date();
                // For example, a start at 1000 ms and a callback at 1350 ms give 350, logged as
                // "interstitial loaded (350ms)".
                long adLoadTimeInMilliseconds = currentTime.getTime() - adLoadStartTime.getTime();
                recordOnInterstitialLoaded(adLoadTimeInMilliseconds);
                // The event is recorded before forwarding, so it is logged even if the caller's
                // listener throws.
                customEventInterstitialListener.onInterstitialLoaded();
            }

            @Override
            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                Date currentTime = new Date();
                long adLoadTimeInMilliseconds = currentTime.getTime() - adLoadStartTime.getTime();
                recordOnInterstitialFailed(adLoadTimeInMilliseconds);
                customEventInterstitialListener.onInterstitialFailed(errorCode);
            }

            @Override
            public void onInterstitialShown() {
                recordOnInterstitialShown();
                customEventInterstitialListener.onInterstitialShown();
            }

            @Override
            public void onInterstitialClicked() {
                recordOnInterstitialClicked();
                customEventInterstitialListener.onInterstitialClicked();
            }

            @Override
            public void onLeaveApplication() {
                recordOnLeaveApplication();
                customEventInterstitialListener.onLeaveApplication();
            }

            @Override
            public void onInterstitialDismissed() {
                recordOnInterstitialDismissed();
                customEventInterstitialListener.onInterstitialDismissed();
            }
        };
        // The underlying adapter only ever sees the mediating listener, so each callback it raises
        // passes through the recorders above.
        underlyingCustomEventInterstitial.loadInterstitial(context, mediatingCustomEventInterstitialListener, localExtras, serverExtras);
    }

    @Override
    protected void showInterstitial() {
        recordShowInterstitial();
        // Requires a prior loadInterstitial, which stored the instance in the field.
        underlyingCustomEventInterstitial.showInterstitial();
    }

    @Override
    protected void onInvalidate() {
        recordOnInvalidate();
        // Forwards invalidation to the same instance that was created by the last load.
        underlyingCustomEventInterstitial.onInvalidate();
    }

    void recordLoadInterstitial() {
        recordEvent("loading interstitial");
    }

    void recordShowInterstitial() {
        recordEvent("showing interstitial");
    }

    void recordOnInvalidate() {
        recordEvent("invalidating event");
    }

    void recordOnInterstitialLoaded(long adLoadTimeInMilliseconds) {
        recordEvent("interstitial loaded (" + adLoadTimeInMilliseconds + "ms)");
    }

    void recordOnInterstitialFailed(long adLoadTimeInMilliseconds) {
        recordEvent("interstitial failed (" + adLoadTimeInMilliseconds + "ms)");
    }

    void recordOnInterstitialShown() {
        recordEvent("interstitial shown");
    }

    void recordOnInterstitialClicked() {
        recordEvent("interstitial clicked");
    }

    void recordOnLeaveApplication() {
        recordEvent("left application from interstitial");
    }

    void recordOnInterstitialDismissed() {
        recordEvent("interstitial dismissed");
    }

    /**
     * Sends the event to the interstitial log controller, keyed by the apparent class, and also to
     * the debug log under the "AdLog" tag in the form "ClassName: event".
     */
    public void recordEvent(String eventString) {
        String apparentClassName = getApparentClass().getCanonicalName();
        String logMessage = apparentClassName + ": " + eventString;
        InterstitialAdLogEventController.logNetworkLifecycleAdLogEvent(getApparentClass(), eventString);
        AdLogger.d("AdLog", logMessage);
    }
}
