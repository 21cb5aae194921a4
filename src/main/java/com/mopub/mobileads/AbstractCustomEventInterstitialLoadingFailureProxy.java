/*
 * Lets a data source force interstitial loads to fail for a chosen network, for testing failover
 * paths. loadInterstitial asks the data source about the class from getApparentClass. If the
 * answer is yes, it reports NETWORK_TIMEOUT to the caller's listener at once without creating any
 * network. Otherwise it builds a new underlying interstitial by reflection and passes the caller's
 * listener straight through. showInterstitial and onInvalidate forward to the instance created by
 * the last load that was not forced to fail.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.renvifen.core.ads.AdLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * This CustomEventInterstitial wraps another CustomEventInterstitial subclass for the purpose 
 * of inserting test failures for any given network class.
 * 
 * When loadInterstitial is called, it asks the InterstitialLoadingFailureDataSource whether the
 * apparent class of this proxy should fail.  If so, then onInterstitialFailed is immediately
 * called on the listener we were handed.  If not, then loadInterstitial on the wrapped 
 * CustomEventInterstitial subclass is called with the listener it was handed.
 *
 */
public abstract class AbstractCustomEventInterstitialLoadingFailureProxy extends CustomEventInterstitial {
    private static final String TAG = AbstractCustomEventInterstitialLoadingFailureProxy.class.getCanonicalName();

    /**
     * Set only by getUnderlyingCustomEventInterstitial, so it stays null until a load is allowed
     * through; onInvalidate checks for that.
     */
    CustomEventInterstitial underlyingCustomEventInterstitial;

    public abstract Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass();

    public abstract Class<? extends CustomEventInterstitial> getApparentClass();

    /**
     * Decides per network class whether a load should fail; it is queried on every
     * loadInterstitial call.
     */
    abstract InterstitialLoadingFailureDataSource getInterstitialLoadingFailureDataSource();

    /**
     * Instantiates the subclass through its no-argument constructor, even a non-public one, then
     * stores the result in the field and returns it. Reflection errors are logged, and the field
     * keeps its previous value.
     */
    CustomEventInterstitial getUnderlyingCustomEventInterstitial() {
        try {
            Class<? extends CustomEventInterstitial> underlyingCustomEventInterstitialSubclass = getUnderlyingCustomEventInterstitialSubclass();

            Constructor<? extends CustomEventInterstitial> constructor = underlyingCustomEventInterstitialSubclass.getDeclaredConstructor((Class[]) null);
            constructor.setAccessible(true);

            underlyingCustomEventInterstitial = constructor.newInstance();
        } catch (InvocationTargetException invocationTargetException) {
            AdLogger.e(TAG, "InvocationTargetException", invocationTargetException);
        } catch (NoSuchMethodException noSuchMethodException) {
            AdLogger.e(TAG, "NoSuchMethodException", noSuchMethodException);
        } catch (InstantiationException instantiationException) {
            AdLogger.e(TAG, "InstantiationException", instantiationException);
        } catch (IllegalAccessException illegalAccessException) {
            AdLogger.e(TAG, "IllegalAccessException", illegalAccessException);
        }

        return underlyingCustomEventInterstitial;
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        InterstitialLoadingFailureDataSource interstitialLoadingFailureDataSource = getInterstitialLoadingFailureDataSource();
        Class<? extends CustomEventInterstitial> apparentClass = getApparentClass();

        // The decision uses the apparent class, so failures are configured per advertised network
        // rather than per underlying implementation.
        if (interstitialLoadingFailureDataSource.networkWithNetworkClassShouldFail(apparentClass)) {
            // Fails synchronously with a timeout code, and no underlying instance is created for
            // this load.
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
        } else {
            CustomEventInterstitial underlyingCustomEventInterstitial = getUnderlyingCustomEventInterstitial();

            // The caller's listener is passed unwrapped, so this proxy adds nothing around the
            // callbacks.
            underlyingCustomEventInterstitial.loadInterstitial(context, customEventInterstitialListener, localExtras, serverExtras);
        }
    }

    @Override
    protected void showInterstitial() {
        // Relies on an earlier load that was not forced to fail having set the field.
        underlyingCustomEventInterstitial.showInterstitial();
    }

    @Override
    protected void onInvalidate() {
        // Guards the case where no load has yet created an underlying instance, such as when every
        // load so far was forced to fail.
        if (underlyingCustomEventInterstitial != null) {
            underlyingCustomEventInterstitial.onInvalidate();
        }
    }
}
