/*
 * Keeps one map, shared by the whole process, from interstitial network classes to loaded ads, and
 * uses it to serve failover requests before falling back to another failover manager. Loaded ads
 * enter the map through cacheAdForCustomEventInterstitialSubclass and leave it through
 * removeCachedAdForCustomEventInterstitialSubclass. Both are static, so every instance of every
 * subclass shares one cache. showFailoverInterstitialAd walks the configured network classes in
 * configuration order and shows the first one that has a cached ad. Otherwise it hands off to a
 * delegate that the constructor builds by reflection. The class list and the map are both created
 * on first use.
 */
package com.mopub.mobileads;

import com.renvifen.core.ads.AdLogger;
import com.renvifen.core.ads.config.AdConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This AbstractInterstitialFailoverManager wraps another failover manager class (the
 * delegate) with functionality for handling failover by displaying cached ads first
 * and then forwarding to a delegate when no valid cached ad exists.
 *
 * A list of CustomEventInterstitial classes for which we have the ability to look
 * cached ads up is maintained.
 *
 * Ads are recorded to the map when onInterstitialLoaded is called on the MoPub interstitial
 * listener.  Ads are retrieved from the map when showFailoverInterstitialAd is called.
 *
 * Ads are removed from the map when they're shown.
 *
 */
public abstract class AbstractCachedAdFailoverManager extends AbstractInterstitialFailoverManager {
    /**
     * Log tag taken from this abstract class, so messages from every subclass share it.
     */
    private static final String TAG = AbstractCachedAdFailoverManager.class.getCanonicalName();
    /**
     * Handles the request when no configured network has a cached ad. It is built once per
     * instance from the class that the subclass names.
     */
    private AbstractInterstitialFailoverManager delegateFailoverManager;

    /**
     * Shared by all instances: the network classes eligible for cached-ad failover, in the order
     * the configuration lists them, which is also the order showFailoverInterstitialAd tries them.
     */
    private static List<Class<? extends CustomEventInterstitial>> cachedAdFailoverCustomEventInterstitialSubclasses = null;

    /**
     * Resolves the configured class names on the first call and returns the same list on every
     * later call, so configuration read after that point has no effect.
     */
    private static List<Class<? extends CustomEventInterstitial>> getCachedAdFailoverCustomEventInterstitialSubclasses() {
        if (cachedAdFailoverCustomEventInterstitialSubclasses == null) {
            cachedAdFailoverCustomEventInterstitialSubclasses = new ArrayList<Class<? extends CustomEventInterstitial>>();

            List<String> cachedAdFailoverNetworkClassNames = AdConfig.getCurrentConfiguration().getCachedAdFailoverNetworkClassNames();

            for (String cachedAdFailoverNetworkClassName : cachedAdFailoverNetworkClassNames) {
                try {
                    // forName loads the class and asSubclass rejects one that does not extend
                    // CustomEventInterstitial. Either failure is logged and that name is skipped,
                    // so the list may hold fewer entries than the configuration, or none.
                    Class<? extends CustomEventInterstitial> cachedAdFailoverCustomEventInterstitialSubclass = Class.forName(cachedAdFailoverNetworkClassName).asSubclass(CustomEventInterstitial.class);

                    cachedAdFailoverCustomEventInterstitialSubclasses.add(cachedAdFailoverCustomEventInterstitialSubclass);
                } catch (ClassNotFoundException classNotFoundException) {
                    AdLogger.e(TAG, "ClassNotFoundException", classNotFoundException);
                } catch (ClassCastException classCastException) {
                    AdLogger.e(TAG, "ClassCastException", classCastException);
                }
            }
        }

        return cachedAdFailoverCustomEventInterstitialSubclasses;
    }

    /**
     * Shared cache keyed by network class, holding at most one ad per class. It is created on
     * demand by getCustomEventInterstitialSubclassesToCachedAds.
     */
    private static Map<Class<? extends CustomEventInterstitial>, CustomEventInterstitial> customEventInterstitialSubclassesToCachedAds = null;

    /**
     * Builds the delegate by calling its no-argument constructor reflectively, so the delegate
     * class must declare one, though it need not be public.
     */
    public AbstractCachedAdFailoverManager() {
        try {
            Class<? extends AbstractInterstitialFailoverManager> delegateFailoverManagerClass = getDelegateFailoverManagerClass();

            Constructor<? extends AbstractInterstitialFailoverManager> constructor = delegateFailoverManagerClass.getDeclaredConstructor((Class[]) null);
            // Allows a private or package-private constructor to be invoked.
            constructor.setAccessible(true);

            delegateFailoverManager = constructor.newInstance();
        } catch (InvocationTargetException invocationTargetException) {
            // Reflection failures are logged rather than rethrown, and delegateFailoverManager is
            // then left unassigned.
            AdLogger.e(TAG, "InvocationTargetException", invocationTargetException);
        } catch (NoSuchMethodException noSuchMethodException) {
            AdLogger.e(TAG, "NoSuchMethodException", noSuchMethodException);
        } catch (InstantiationException instantiationException) {
            AdLogger.e(TAG, "InstantiationException", instantiationException);
        } catch (IllegalAccessException illegalAccessException) {
            AdLogger.e(TAG, "IllegalAccessException", illegalAccessException);
        }
    }

    /**
     * True when the shared map has an entry for the class. It goes through the getter so the map
     * exists before it is queried.
     */
    private static boolean isAdCachedForCustomEventInterstitialSubclass(Class<? extends CustomEventInterstitial> customEventInterstitialSubclass) {
        Map<Class<? extends CustomEventInterstitial>, CustomEventInterstitial> customEventInterstitialSubclassesToCachedAds = getCustomEventInterstitialSubclassesToCachedAds();

        return customEventInterstitialSubclassesToCachedAds.containsKey(customEventInterstitialSubclass);
    }

    /**
     * Creates the shared map on first access. Every read and write in this class goes through here
     * rather than through the field.
     */
    private static Map<Class<? extends CustomEventInterstitial>, CustomEventInterstitial> getCustomEventInterstitialSubclassesToCachedAds() {
        if (customEventInterstitialSubclassesToCachedAds == null) {
            customEventInterstitialSubclassesToCachedAds = new HashMap<Class<? extends CustomEventInterstitial>, CustomEventInterstitial>();
        }

        return customEventInterstitialSubclassesToCachedAds;
    }

    /**
     * Called when a proxied network reports a loaded ad. The first ad cached for a class wins:
     * caching ad A and then ad B for one class leaves A in the map until that entry is removed.
     */
    public static void cacheAdForCustomEventInterstitialSubclass(Class<? extends CustomEventInterstitial> customEventInterstitialSubclass, CustomEventInterstitial customEventInterstitial) {
        AdLogger.d("MoPub", "in cacheAdForCustomEventInterstitialSubclass(Class<? extends CustomEventInterstitial>, CustomEventInterstitial).");

        AdLogger.d("MoPub", String.format("caching ad for %s", customEventInterstitialSubclass.getCanonicalName()));

        Map<Class<? extends CustomEventInterstitial>, CustomEventInterstitial> customEventInterstitialSubclassesToCachedAds = getCustomEventInterstitialSubclassesToCachedAds();

        // if ad already exists, don't overwrite
        if (!customEventInterstitialSubclassesToCachedAds.containsKey(customEventInterstitialSubclass)) {
            customEventInterstitialSubclassesToCachedAds.put(customEventInterstitialSubclass, customEventInterstitial);
        }
    }

    /**
     * Called once a cached ad has been shown, so the same ad is not offered again. Removing a
     * class with no entry does nothing.
     */
    public static void removeCachedAdForCustomEventInterstitialSubclass(Class<? extends CustomEventInterstitial> customEventInterstitialSubclass) {
        AdLogger.d("MoPub", "in removeCachedAdForCustomEventInterstitialSubclass(Class<? extends CustomEventInterstitial>).");

        AdLogger.d("MoPub", String.format("removing cached ad for %s", customEventInterstitialSubclass.getCanonicalName()));

        Map<Class<? extends CustomEventInterstitial>, CustomEventInterstitial> customEventInterstitialSubclassesToCachedAds = getCustomEventInterstitialSubclassesToCachedAds();

        if (customEventInterstitialSubclassesToCachedAds.containsKey(customEventInterstitialSubclass)) {
            customEventInterstitialSubclassesToCachedAds.remove(customEventInterstitialSubclass);
        }
    }

    /**
     * Returns the cached ad for the class, or null when the class has no entry.
     */
    private static CustomEventInterstitial getCachedAdForCustomEventInterstitialSubclass(Class<? extends CustomEventInterstitial> customEventInterstitialSubclass) {
        Map<Class<? extends CustomEventInterstitial>, CustomEventInterstitial> customEventInterstitialSubclassesToCachedAds = getCustomEventInterstitialSubclassesToCachedAds();

        if (!customEventInterstitialSubclassesToCachedAds.containsKey(customEventInterstitialSubclass)) {
            return null;
        }

        return customEventInterstitialSubclassesToCachedAds.get(customEventInterstitialSubclass);
    }

    @Override
    public void showFailoverInterstitialAd() {
        List<Class<? extends CustomEventInterstitial>> cachedAdFailoverCustomEventInterstitialSubclasses = getCachedAdFailoverCustomEventInterstitialSubclasses();

        // Tries networks in configured order. With classes X then Y both cached, X's ad is shown
        // and Y's stays cached. An empty list sends control straight to the delegate.
        for (Class<? extends CustomEventInterstitial> cachedAdFailoverCustomEventInterstitialSubclass : cachedAdFailoverCustomEventInterstitialSubclasses) {
            if (isAdCachedForCustomEventInterstitialSubclass(cachedAdFailoverCustomEventInterstitialSubclass)) {
                CustomEventInterstitial cachedAd = getCachedAdForCustomEventInterstitialSubclass(cachedAdFailoverCustomEventInterstitialSubclass);

                // The entry is not removed here. Removal happens when the proxied ad's listener
                // reports onInterstitialShown.
                cachedAd.showInterstitial();

                return;
            }
        }

        // Reached only when no configured class has an entry in the map.
        delegateFailoverManager.showFailoverInterstitialAd();
    }

    /**
     * Subclasses should implement this method to return the class object for the delegate failover manager.
     * the delegate failover manager is also an AbstractInterstitialFailoverManager subclass.
     *
     * */
    public abstract Class<? extends AbstractInterstitialFailoverManager> getDelegateFailoverManagerClass();
}
