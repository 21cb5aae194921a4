package com.mopub.mobileads;

import android.content.Context;

import com.renvifen.core.ads.AdLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 *
 * This CustomEventInterstitial wraps an underlying CustomEventInterstitial subclass, which is
 * instantiated by reflection each time getUnderlyingCustomEventInterstitial() is called.
 *
 * It also overrides any listeners that are passed in in order to perform additional stuff 
 * upon receipt of onInterstitialLoaded (which means there's an ad loaded that can be displayed) 
 * and onInterstitialShown (which means there's an ad displayed).
 *
 * onInterstitialLoaded causes this proxy to be cached in AbstractCachedAdFailoverManager.
 * onInterstitialShown removes the cached ad from AbstractCachedAdFailoverManager.
 *
 * This lets these ads be reused as cached ads.
 *
 * All of these lifecycle hooks are passed on to the original listener as well.
 *
 */
public abstract class AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy extends CustomEventInterstitial {
    private static final String TAG = AbstractCustomEventInterstitialPrecacheSingletonProxy.class.getCanonicalName();

    CustomEventInterstitial underlyingCustomEventInterstitial;

    public abstract Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass();

    public abstract Class<? extends CustomEventInterstitial> getApparentClass();

    /**
     * Every call builds a fresh instance and stores it in the field. If reflection fails, the
     * error is logged and the field keeps its previous value, which is null before the first
     * success.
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
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // The local shadows the field, but both refer to the same new instance. showInterstitial
        // and onInvalidate therefore act on the instance from this load.
        CustomEventInterstitial underlyingCustomEventInterstitial = getUnderlyingCustomEventInterstitial();

        CustomEventInterstitialListener mediatingCustomEventInterstitialListener = new CustomEventInterstitialListener() {
            @Override
            public void onInterstitialLoaded() {
                // The original listener hears about the load before this proxy is cached. The
                // cached value is the proxy itself, so a failover show goes through
                // showInterstitial to the latest underlying instance.
                customEventInterstitialListener.onInterstitialLoaded();
                // Stored only if no ad is already cached for this apparent class.
                AbstractCachedAdFailoverManager.cacheAdForCustomEventInterstitialSubclass(getApparentClass(), AbstractCustomEventInterstitialCachedAdFailoverSingletonProxy.this);
            }

            @Override
            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                customEventInterstitialListener.onInterstitialFailed(errorCode);
            }

            @Override
            public void onInterstitialShown() {
                // Removes whatever is cached under the apparent class, even if a different proxy
                // was stored, so a shown ad is no longer offered for failover.
                customEventInterstitialListener.onInterstitialShown();
                AbstractCachedAdFailoverManager.removeCachedAdForCustomEventInterstitialSubclass(getApparentClass());
            }

            @Override
            public void onInterstitialClicked() {
                customEventInterstitialListener.onInterstitialClicked();
            }

            @Override
            public void onLeaveApplication() {
                customEventInterstitialListener.onLeaveApplication();
            }

            @Override
            public void onInterstitialDismissed() {
                customEventInterstitialListener.onInterstitialDismissed();
            }
        };

        underlyingCustomEventInterstitial.loadInterstitial(context, mediatingCustomEventInterstitialListener, localExtras, serverExtras);
    }

    @Override
    protected void showInterstitial() {
        underlyingCustomEventInterstitial.showInterstitial();
    }

    @Override
    protected void onInvalidate() {
        underlyingCustomEventInterstitial.onInvalidate();
    }
}
