/*
 * Keeps one shared precacher per concrete proxy subclass in a static map, so an interstitial of
 * the underlying network class can be loaded ahead of time and handed to whichever proxy instance
 * of that subclass asks next. loadInterstitial checks the precacher's state. INIT starts a load,
 * LOADED or FAILED answers the caller at once, and LOADING only replaces the listener that will
 * receive the pending result. showInterstitial shows the loaded ad, sends its display callbacks to
 * the listener of the load, and resets. The reset marks the shown ad stale and, when the config
 * lists the apparent class for next-ad precaching, starts the next load at once.
 * initializeWithActivity stores the Activity that every precacher load passes on, and loads the
 * configured initial networks one after another.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.renvifen.core.ads.AdLogger;
import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.config.AdConfigDto;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventSubcategoryEnum;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Instances hold no state of their own. Everything lives in the precacher keyed by the runtime
 * subclass. A subclass supplies two classes: the apparent class, used in log events and matched
 * against the config's next-ad precache list, and the underlying class, which is the one actually
 * instantiated and loaded.
 */
public abstract class AbstractCustomEventInterstitialPrecacheSingletonProxy extends CustomEventInterstitial {
    private static final String TAG = AbstractCustomEventInterstitialPrecacheSingletonProxy.class.getCanonicalName();

    /**
     * INIT means no ad is held or requested, LOADING means a request is outstanding, LOADED means
     * an ad is ready to show, and FAILED means the last request failed, with its code kept in
     * moPubErrorCode.
     */
    private enum LoadingState {
        INIT,
        LOADING,
        LOADED,
        FAILED,
    }

    /**
     * Shared by all precachers and passed to every underlying load. It stays null until
     * initializeWithActivity runs.
     */
    private static Activity activity = null;

    private static class CustomEventInterstitialPrecacher {
        /**
         * Ad currently being loaded or ready to show. Each load replaces it with a fresh instance.
         */
        private CustomEventInterstitial underlyingCustomEventInterstitial = null;
        /**
         * Ad that reset moved aside after it was shown. It is only invalidated on the next
         * invalidate call, not while reset runs.
         */
        private CustomEventInterstitial staleCustomEventInterstitial = null;
        /**
         * Single listener handed to every underlying instance. It records load results in this
         * precacher and forwards display events to whoever showed the ad.
         */
        private CustomEventInterstitialListener underlyingCustomEventInterstitialListener;
        private Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy> abstractCustomEventInterstitialPrecacheSingletonProxySubclass;
        private Class<? extends CustomEventInterstitial> underlyingCustomEventInterstitialSubclass;
        private LoadingState loadingState = LoadingState.INIT;
        /**
         * Read from the config in the constructor, and false if any reflection step there throws.
         */
        private boolean shouldPrecacheNextAd;
        /**
         * Caller waiting for the current load's result. It is cleared after show and after a
         * failure is replayed, so later results are only stored.
         */
        private CustomEventInterstitialListener loadingCustomEventInterstitialListener = null;
        private CustomEventInterstitialListener showingCustomEventInterstitialListener = null;
        /**
         * Last failure code, replayed to a caller that arrives while the state is FAILED.
         */
        private MoPubErrorCode moPubErrorCode = null;
        private Class<? extends CustomEventInterstitial> apparentClass;

        /**
         * The synchronized accessors lock this precacher, which is the same monitor
         * loadInterstitial holds. State changes from network callbacks therefore cannot interleave
         * with its check-and-act.
         */
        private synchronized LoadingState getLoadingState() {
            return loadingState;
        }

        private synchronized void setLoadingState(LoadingState loadingState) {
            this.loadingState = loadingState;
        }

        private MoPubErrorCode getMoPubErrorCode() { return moPubErrorCode; }

        private void setLoadingCustomEventInterstitialListener(CustomEventInterstitialListener loadingCustomEventInterstitialListener) {
            this.loadingCustomEventInterstitialListener = loadingCustomEventInterstitialListener;
        }

        private void setShowingCustomEventInterstitialListener(CustomEventInterstitialListener showingCustomEventInterstitialListener) {
            this.showingCustomEventInterstitialListener = showingCustomEventInterstitialListener;
        }

        /**
         * Creates a throwaway proxy instance through its no-arg constructor (setAccessible lets a
         * private one work) only to read the apparent class. It then decides next-ad precaching:
         * if the apparent class's canonical name is in the config list, shouldPrecacheNextAd is
         * true.
         */
        private CustomEventInterstitialPrecacher(
                final Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy>
                        abstractCustomEventInterstitialPrecacheSingletonProxySubclass,
                final Class<? extends CustomEventInterstitial> underlyingCustomEventInterstitialSubclass) {
            this.abstractCustomEventInterstitialPrecacheSingletonProxySubclass = abstractCustomEventInterstitialPrecacheSingletonProxySubclass;
            this.underlyingCustomEventInterstitialSubclass = underlyingCustomEventInterstitialSubclass;

            try {
                Constructor<?> constructor = abstractCustomEventInterstitialPrecacheSingletonProxySubclass.getDeclaredConstructor();
                constructor.setAccessible(true);
                AbstractCustomEventInterstitialPrecacheSingletonProxy abstractCustomEventInterstitialPrecacheSingletonProxySubclassInstance = (AbstractCustomEventInterstitialPrecacheSingletonProxy)constructor.newInstance();
                apparentClass = abstractCustomEventInterstitialPrecacheSingletonProxySubclassInstance.getApparentClass();
                AdConfigDto adConfigDto = AdConfig.getCurrentConfiguration();
                this.shouldPrecacheNextAd = adConfigDto.getNextAdPrecacheNetworkClassNames().contains(apparentClass.getCanonicalName());
            } catch (InvocationTargetException e) {
                AdLogger.e(TAG, "InvocationTargetException", e);
                this.shouldPrecacheNextAd = false;
            } catch (NoSuchMethodException e) {
                AdLogger.e(TAG, "NoSuchMethodException", e);
                this.shouldPrecacheNextAd = false;
            } catch (InstantiationException e) {
                AdLogger.e(TAG, "InstantiationException", e);
                this.shouldPrecacheNextAd = false;
            } catch (IllegalAccessException e) {
                AdLogger.e(TAG, "IllegalAccessException", e);
                this.shouldPrecacheNextAd = false;
            }

            // Load callbacks update the state before forwarding, so a caller arriving after the
            // result finds it through loadInterstitial even when no caller was waiting when it
            // came in.
            this.underlyingCustomEventInterstitialListener = new CustomEventInterstitialListener() {
                @Override
                public void onInterstitialLoaded() {
                    setLoadingState(LoadingState.LOADED);
                    if (loadingCustomEventInterstitialListener != null) {
                        InterstitialAdLogEventController.logProxyLifecycleAdLogEvent(apparentClass, "precache ad loaded");
                        loadingCustomEventInterstitialListener.onInterstitialLoaded();
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubErrorCode errorCode) {
                    // The code is stored before the state turns FAILED, so any caller that sees
                    // FAILED also finds the code to replay.
                    moPubErrorCode = errorCode;
                    setLoadingState(LoadingState.FAILED);
                    if (loadingCustomEventInterstitialListener != null) {
                        InterstitialAdLogEventController.logProxyLifecycleAdLogEvent(apparentClass, "precache ad failed");
                        loadingCustomEventInterstitialListener.onInterstitialFailed(moPubErrorCode);
                    }
                }

                @Override
                public void onInterstitialShown() {
                    // Display events go only to the listener that show captured, never to a newer
                    // loading listener.
                    if (showingCustomEventInterstitialListener != null) {
                        showingCustomEventInterstitialListener.onInterstitialShown();
                    }
                }

                @Override
                public void onInterstitialClicked() {
                    if (showingCustomEventInterstitialListener != null) {
                        showingCustomEventInterstitialListener.onInterstitialClicked();
                    }
                }

                @Override
                public void onLeaveApplication() {
                    if (showingCustomEventInterstitialListener != null) {
                        showingCustomEventInterstitialListener.onLeaveApplication();
                    }
                }

                @Override
                public void onInterstitialDismissed() {
                    if (showingCustomEventInterstitialListener != null) {
                        showingCustomEventInterstitialListener.onInterstitialDismissed();
                    }
                }
            };
        }

        /**
         * The shown ad becomes stale rather than being invalidated here, because it may still be
         * on screen. With precaching on, a new load starts at once; otherwise the next
         * loadInterstitial starts it from INIT.
         */
        public void reset() {
            staleCustomEventInterstitial = underlyingCustomEventInterstitial;
            setLoadingState(LoadingState.INIT);
            if (shouldPrecacheNextAd) {
                load();
            }
        }

        /**
         * Each load builds a new underlying instance and passes the static activity with empty
         * extras. If reflection throws, the error is only logged and the state is left as it was.
         */
        public void load() {
            try {
                final Constructor<? extends CustomEventInterstitial> underlyingCustomEventInterstitialSubclassConstructor = underlyingCustomEventInterstitialSubclass.getDeclaredConstructor();
                underlyingCustomEventInterstitialSubclassConstructor.setAccessible(true);
                underlyingCustomEventInterstitial = underlyingCustomEventInterstitialSubclassConstructor.newInstance();
                InterstitialAdLogEventController.logProxyLifecycleAdLogEvent(apparentClass, "precache loading ad");
                // LOADING is set before loadInterstitial is called. A network that reports
                // synchronously inside that call then moves the state to LOADED or FAILED without
                // being overwritten afterwards.
                setLoadingState(LoadingState.LOADING);
                Map<String, Object> localExtras = new HashMap<>();
                Map<String, String> serverExtras = new HashMap<>();
                underlyingCustomEventInterstitial.loadInterstitial(activity, underlyingCustomEventInterstitialListener, localExtras, serverExtras);

            } catch (NoSuchMethodException e) {
                AdLogger.e("MoPub", String.format("NoSuchMethodException raised while trying to load %s",
                        underlyingCustomEventInterstitialSubclass.getCanonicalName()));
            } catch (InvocationTargetException e) {
                AdLogger.e("MoPub", String.format("InvocationTargetException raised while trying to load %s",
                        underlyingCustomEventInterstitialSubclass.getCanonicalName()));
            } catch (InstantiationException e) {
                AdLogger.e("MoPub", String.format("InstantiationException raised while trying to load %s",
                        underlyingCustomEventInterstitialSubclass.getCanonicalName()));
            } catch (IllegalAccessException e) {
                AdLogger.e("MoPub", String.format("IllegalAccessException raised while trying to load %s",
                        underlyingCustomEventInterstitialSubclass.getCanonicalName()));
            }
        }

        /**
         * Show only works from LOADED. For example, caller A gets onInterstitialLoaded and calls
         * show. A's listener becomes the showing listener before showInterstitial, so the shown
         * event reaches A. The loading listener is cleared before reset, so a precache started by
         * reset does not report its load to A.
         */
        public void show() {
            if (getLoadingState() == LoadingState.LOADED) {
                InterstitialAdLogEventController.logProxyLifecycleAdLogEvent(apparentClass, "precache showing ad");
                setShowingCustomEventInterstitialListener(loadingCustomEventInterstitialListener);
                underlyingCustomEventInterstitial.showInterstitial();
                setLoadingCustomEventInterstitialListener(null);
                reset();
            } else {
                // In any other state nothing is shown and the caller gets no callback.
                AdLogger.e(TAG, "Attempt to show precached ad which has not been loaded.");
            }
        }

        /**
         * Only the stale ad is invalidated, and any ad now precaching is kept. Clearing the field
         * makes a repeated call do nothing.
         */
        public void invalidate() {
            if (staleCustomEventInterstitial != null) {
                staleCustomEventInterstitial.onInvalidate();
                staleCustomEventInterstitial = null;
                InterstitialAdLogEventController.logProxyLifecycleAdLogEvent(apparentClass, "precache invalidating ad");
            }
        }
    }

    public abstract Class<? extends CustomEventInterstitial> getApparentClass();

    public abstract Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass();

    /**
     * Created lazily on first lookup. Entries are added, one per proxy subclass, and never
     * removed.
     */
    private static Map<Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy>, CustomEventInterstitialPrecacher> abstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers = null;

    /**
     * Each class name in the initial precache list is instantiated. The first instance that builds
     * loads now, and the rest wait in a queue. Whenever the current one reports loaded or failed,
     * the listener loads the next. For names A, B and C: A loads, A's result triggers B, B's
     * triggers C, and C's logs that precaching is done. These warm-up instances are never shown or
     * kept.
     */
    public static void initializeWithActivity(Activity activity) {
        AbstractCustomEventInterstitialPrecacheSingletonProxy.activity = activity;
        List<String> initialPrecacheNetworkClassNames = AdConfig.getCurrentConfiguration().getInitialPrecacheNetworkClassNames();
        final List<CustomEventInterstitial> customEventInterstitialList = new ArrayList<>();

        Map<String, Object> localExtras = new HashMap<>();
        final Map<String, String> serverExtras = new HashMap<>();

        CustomEventInterstitialListener customEventInterstitialListener = new CustomEventInterstitialListener() {
            @Override
            public void onInterstitialLoaded() {
                loadNextAd();
            }

            @Override
            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                loadNextAd();
            }

            @Override
            public void onInterstitialShown() {}

            @Override
            public void onInterstitialClicked() {}

            @Override
            public void onLeaveApplication() {}

            @Override
            public void onInterstitialDismissed() {}

            // The head is removed before its load starts, so its own callback moves on to the next
            // entry. Later loads use MoPubClient's interstitial activity, not the Activity given
            // here.
            private void loadNextAd() {
                if (customEventInterstitialList.size() > 0) {
                    InterstitialAdLogEventController.logInterstitialAdLogEvent(InterstitialAdLogEventSubcategoryEnum.PROXY_LIFECYCLE, "loading next precache ad");
                    CustomEventInterstitial customEventInterstitial = customEventInterstitialList.get(0);
                    customEventInterstitialList.remove(0);
                    customEventInterstitial.loadInterstitial(MoPubClient.getInterstitialAdActivity(), this, localExtras, serverExtras);
                } else {
                    InterstitialAdLogEventController.logInterstitialAdLogEvent(InterstitialAdLogEventSubcategoryEnum.PROXY_LIFECYCLE, "done with ad precache");
                }
            }
        };

        CustomEventInterstitial firstCustomEventInterstitialSubclassInstance = null;
        for (String precacheClassName : initialPrecacheNetworkClassNames) {
            AdLogger.d("MoPub", String.format("performing initial precache for network with class name %s", precacheClassName));
            try {
                // asSubclass throws ClassCastException when the named class is not a
                // CustomEventInterstitial.
                Class<? extends CustomEventInterstitial> customEventInterstitialClass = Class.forName(precacheClassName).asSubclass(CustomEventInterstitial.class);
                Constructor<? extends CustomEventInterstitial> customEventInterstitialConstructor = customEventInterstitialClass.getDeclaredConstructor();
                customEventInterstitialConstructor.setAccessible(true);
                CustomEventInterstitial customEventInterstitial = customEventInterstitialConstructor.newInstance();
                // A class whose reflection throws is skipped, so "first" is the first name that
                // was instantiated.
                if (firstCustomEventInterstitialSubclassInstance == null) {
                    firstCustomEventInterstitialSubclassInstance = customEventInterstitial;
                } else {
                    customEventInterstitialList.add(customEventInterstitial);
                }
                InterstitialAdLogEventController.logProxyLifecycleAdLogEvent(customEventInterstitialClass, "precache loading first ad");
            } catch (ClassNotFoundException e) {
                AdLogger.e(TAG, String.format("class %s not found.", precacheClassName));
            } catch (ClassCastException e) {
                AdLogger.e(TAG, String.format("class %s does not extend %s.", precacheClassName, AbstractCustomEventInterstitialPrecacheSingletonProxy.class.getCanonicalName()));
            } catch (InvocationTargetException e) {
                AdLogger.e(TAG, "InvocationTargetException", e);
            } catch (NoSuchMethodException e) {
                AdLogger.e(TAG, "NoSuchMethodException", e);
            } catch (InstantiationException e) {
                AdLogger.e(TAG, "InstantiationException", e);
            } catch (IllegalAccessException e) {
                AdLogger.e(TAG, "IllegalAccessException", e);
            }
        }

        // If no class could be instantiated, nothing loads and the done event is never logged.
        if (firstCustomEventInterstitialSubclassInstance != null) {
            firstCustomEventInterstitialSubclassInstance.loadInterstitial(activity, customEventInterstitialListener, localExtras, serverExtras);
            // When firstCustomEventInterstitialSubclassInstance fails or is loaded, the listener will handle loading the next one.
        }
    }

    private static Map<Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy>, CustomEventInterstitialPrecacher> getAbstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers() {
        if (abstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers == null) {
            abstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers = new HashMap<>();
        }
        return abstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers;
    }

    /**
     * Returns the cached precacher or builds one. Building instantiates the proxy subclass to read
     * its underlying class. On a reflection failure it returns null and stores nothing, so the
     * next call tries again.
     */
    @Nullable
    private static CustomEventInterstitialPrecacher getCustomEventInterstitialPrecacherForAbstractCustomEventInterstitialPrecacheSingletonProxySubclass(Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy> abstractCustomEventInterstitialPrecacheSingletonProxySubclass) {
        final Map<Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy>, CustomEventInterstitialPrecacher> abstractCustomEventInterstitialPrecacheSingletonProxyToCustomEventInterstitialPrecachers = getAbstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers();
        if (!abstractCustomEventInterstitialPrecacheSingletonProxyToCustomEventInterstitialPrecachers.containsKey(abstractCustomEventInterstitialPrecacheSingletonProxySubclass)) {
            try {
                Constructor<?> constructor = abstractCustomEventInterstitialPrecacheSingletonProxySubclass.getDeclaredConstructor();
                constructor.setAccessible(true);
                AbstractCustomEventInterstitialPrecacheSingletonProxy abstractCustomEventInterstitialPrecacheSingletonProxySubclassInstance = (AbstractCustomEventInterstitialPrecacheSingletonProxy)constructor.newInstance();
                Class<? extends CustomEventInterstitial> underlyingCustomEventInterstitialSubclass = abstractCustomEventInterstitialPrecacheSingletonProxySubclassInstance.getUnderlyingCustomEventInterstitialSubclass();

                CustomEventInterstitialPrecacher customEventInterstitialPrecacher =
                        new CustomEventInterstitialPrecacher(
                                abstractCustomEventInterstitialPrecacheSingletonProxySubclass,
                                underlyingCustomEventInterstitialSubclass
                        );
                abstractCustomEventInterstitialPrecacheSingletonProxySubclassesToCustomEventInterstitialPrecachers.put(abstractCustomEventInterstitialPrecacheSingletonProxySubclass, customEventInterstitialPrecacher);
            } catch (NoSuchMethodException e) {
                AdLogger.e(TAG, "NoSuchMethodException", e);
                return null;
            } catch (InvocationTargetException e) {
                AdLogger.e(TAG, "InvocationTargetException", e);
                return null;
            } catch (InstantiationException e) {
                AdLogger.e(TAG, "InstantiationException", e);
                return null;
            } catch (IllegalAccessException e) {
                AdLogger.e(TAG, "IllegalAccessException", e);
                return null;
            }
        }
        return abstractCustomEventInterstitialPrecacheSingletonProxyToCustomEventInterstitialPrecachers.get(abstractCustomEventInterstitialPrecacheSingletonProxySubclass);
    }

    /**
     * getClass gives the runtime subclass, so all instances of one subclass share one precacher.
     * The unchecked cast holds because this always extends the abstract class.
     */
    private CustomEventInterstitialPrecacher getCustomEventInterstitialPrecacher() {
        //noinspection unchecked
        Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy> thisClass = (Class<? extends AbstractCustomEventInterstitialPrecacheSingletonProxy>)this.getClass();
        return getCustomEventInterstitialPrecacherForAbstractCustomEventInterstitialPrecacheSingletonProxySubclass(thisClass);
    }

    /**
     * The given context and extras are not used. The precacher loads with the static activity and
     * empty maps. When the state is LOADING, no case matches, so only the waiting listener is
     * replaced, and the pending result goes to this newest caller.
     */
    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        CustomEventInterstitialPrecacher customEventInterstitialPrecacher = getCustomEventInterstitialPrecacher();

        synchronized (customEventInterstitialPrecacher) {
            customEventInterstitialPrecacher.setLoadingCustomEventInterstitialListener(customEventInterstitialListener);
            LoadingState loadingState = customEventInterstitialPrecacher.getLoadingState();
            switch (loadingState) {
                case INIT:
                    customEventInterstitialPrecacher.load();
                    break;
                case LOADED:
                    customEventInterstitialListener.onInterstitialLoaded();
                    break;
                case FAILED:
                    MoPubErrorCode moPubErrorCode = customEventInterstitialPrecacher.getMoPubErrorCode();
                    customEventInterstitialListener.onInterstitialFailed(moPubErrorCode);
                    // The listener is cleared before reset, so a reload started by reset does not
                    // send a second result to a caller that has just been told of the failure.
                    customEventInterstitialPrecacher.setLoadingCustomEventInterstitialListener(null);
                    customEventInterstitialPrecacher.reset();
                    break;
            }
        }
    }

    @Override
    protected void showInterstitial() {
        CustomEventInterstitialPrecacher customEventInterstitialPrecacher = getCustomEventInterstitialPrecacher();
        customEventInterstitialPrecacher.show();
    }

    @Override
    protected void onInvalidate() {
        CustomEventInterstitialPrecacher customEventInterstitialPrecacher = getCustomEventInterstitialPrecacher();
        customEventInterstitialPrecacher.invalidate();
    }
}
