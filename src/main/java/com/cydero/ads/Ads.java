package com.cydero.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.impls.AdManagerConfigImpl;
import com.cydero.ads.manager.impls.AdManagerImpl;
import com.cydero.ads.manager.interfaces.AdManager;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.noop.NoOpBannerListener;
import com.cydero.ads.noop.NoOpIncentivizedLoadListener;
import com.cydero.ads.noop.NoOpIncentivizedShowListener;
import com.cydero.ads.noop.NoOpInterstitialLoadListener;
import com.cydero.ads.noop.NoOpInterstitialShowListener;
import com.cydero.ads.noop.NoOpOfferWallLoadListener;
import com.cydero.ads.noop.NoOpOfferWallShowListener;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.analytics.AdEventListener;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.ads.utils.analytics.TitanEventListener;
import com.cydero.ads.utils.iap.IapObserver;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.keywords.KeywordStoreImpl;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.AdLogger;
import com.cydero.ads.utils.logging.LogEntry;
import com.tapjoy.Tapjoy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Ads {
    public static final String INTENT_ACTION_REMOVE_ADS = "com.cydero.ads.remove_ads";

    // One shared logger instance, so enableLogging(false) removes exactly the logger that
    // enableLogging(true) added.
    private static AdLogger lunaLogger = new AdLogger() {
        @Override
        public void log(LogEntry logEntry) {
            Log.d("Ads-SDK", logEntry.toLogString());
        }
    };
    private static AdManager adManager;
    private static TitanEventListener titanListener;
    private static AdManagerConfig config;
    private static @Nullable Activity currentActivity;
    private static Application application;
    private static Boolean isDebug;

    private static final String ADS_SDK_VERSION = "5.3.0";

    /**
     * Initializes the Ads SDK with the configuration read from resources.
     *
     * @param application Application subclass instance created for your application
     * @param isDebug Toggle debug settings if the application is in a debug build or not
     */
    public static void init(Application application, Boolean isDebug) {
        // Passing a null activity skips the immediate provider setup and lifecycle replay in the
        // private init.
        init(application, null, getConfig(application, isDebug), isDebug);
    }

    /**
     * Initializes the Ads SDK with the configuration read from resources.
     *
     * @param activity The Activity being initialized
     * @param isDebug Toggle debug settings if the application is in a debug build or not
     */
    public static void init(Activity activity, Boolean isDebug) {
        init(activity, getConfig(activity.getApplication(), isDebug), isDebug);
    }

    /**
     * Initializes the Ads SDK with the given configuration.
     *
     * @param config Config to use for the ad manager
     * @param activity The Activity being initialized
     * @param isDebug Toggle debug settings if the application is in a debug build or not
     */
    public static void init(Activity activity, AdManagerConfig config, Boolean isDebug) {
        init(activity.getApplication(), activity, config, isDebug);
    }

    // The activity may be null. Analytics are enabled, providers are initialized and the ad
    // manager is built before the lifecycle callbacks are registered and any replay runs.
    private static void init(Application application, @Nullable Activity activity, AdManagerConfig customConfig, Boolean isDebug) {
        Ads.isDebug = isDebug;
        // A caller-supplied config overwrites any config that getConfig cached earlier.
        config = customConfig;

        // This is null when init is called with only an Application. It stays null until the first
        // activity resume reaches the callbacks registered below.
        currentActivity = activity;

        // Uses the single cached TitanEventListener, so a later enableAnalytics(false) unregisters
        // the same instance that was registered here.
        enableAnalytics(true);
        Providers.init(application, config, KeywordStoreImpl.getStore(application));
        // Replaces any manager created earlier by getAdManager. Interval setters and keywords
        // applied before this point stay on the discarded instance, so they must be called after
        // init.
        if (Ads.application != null) {
            Ads.application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            Ads.application.unregisterActivityLifecycleCallbacks(getAdManager());
        }
        adManager = new AdManagerImpl().init(application, config, KeywordStoreImpl.getStore(application));

        Ads.application = application;
        // Both callback objects are registered on the same Application. They therefore see every
        // later activity event, not just those of the activity passed to init.
        Ads.application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        Ads.application.registerActivityLifecycleCallbacks(getAdManager()); // the ad manager receives the activity lifecycle events too

        // activity was included, just immediately init providers with that activity and call the activity lifecycle callbacks
        if(currentActivity != null) {
            // The activity was already created and resumed before these callbacks were registered,
            // so the events it would have sent are replayed by hand.
            immediateInitProviders(currentActivity);
            runActivityCallbacks(currentActivity);
        }
    }

    private static void immediateInitProviders(Activity activity) {
        // Called for its side effect on the given activity; the returned value is not used.
        Providers.getInstance().getTapjoy(activity);
    }

    // Replays the events in lifecycle order: created, then resumed for the SDK's own callbacks,
    // and created, started, resumed for the ad manager. The resume step is what keeps
    // currentActivity set.
    private static void runActivityCallbacks(Activity activity) {
        activityLifecycleCallbacks.onActivityCreated(activity, null);
        activityLifecycleCallbacks.onActivityResumed(activity);

        getAdManager().onActivityCreated(activity, null);
        getAdManager().onActivityStarted(activity);
        getAdManager().onActivityResumed(activity);
    }

    public static void initOnAppLaunchAd() {
        // intentionally empty
    }

    // region setters

    /**
     * Sets the Tapjoy GCM sender ID
     *
     * @param gcmSenderId - the sender ID
     */
    public static void setGcmSenderId(String gcmSenderId) {
        // A null or empty sender id is ignored, and no Tapjoy call is made.
        if(gcmSenderId != null && !gcmSenderId.isEmpty()) {
            Tapjoy.setGcmSender(gcmSenderId);
        }
    }

    /**
     * Setter for the time it takes to refresh ads
     * @param refreshIntervalMilliseconds the refresh interval in milliseconds
     */
    public static void setRefreshIntervalMilliseconds(long refreshIntervalMilliseconds) {
        getAdManager().setRefreshIntervalMilliseconds(refreshIntervalMilliseconds);
    }

    /**
     * Setter for the time it takes to retry ads after failure
     * @param retryIntervalMilliseconds the retry interval in milliseconds
     */
    public static void setRetryIntervalMilliseconds(long retryIntervalMilliseconds) {
        getAdManager().setRetryIntervalMilliseconds(retryIntervalMilliseconds);
    }

    // endregion

    // region BannerAd

    /**
     * Place a BannerAd automatically
     * @param activity used to display the ad
     * @param viewGroup the viewgroup where the ad will be added
     */
    public static void placeBannerAd(Activity activity, FrameLayout viewGroup) {
        placeBannerAd(activity, viewGroup, null);
    }

    /**
     * Place a BannerAd automatically and call a BannerListener method when the ad loads or fails
     * @param activity used to display the ad
     * @param viewGroup the view group where the ad will be added
     * @param bannerListener a callback listener for this ad instance
     */
    public static void placeBannerAd(Activity activity, FrameLayout viewGroup, @Nullable BannerListener bannerListener) {
        // Replaces a null listener with a no-op, so the ad manager never receives a null listener.
        if (bannerListener == null) {
            bannerListener = new NoOpBannerListener();
        }

        getAdManager().placeBannerAd(activity, viewGroup, bannerListener);
    }

    /**
     * Removes the banner ad
     */
    public static void removeBannerAd() {
        getAdManager().removeBannerAd();
    }

    // endregion

    // region InterstitialAd

    /**
     * Load an InterstitialAd from the current Activity
     */
    public static void loadInterstitialAd() {
        loadInterstitialAd(null);
    }

    /**
     * Load an InterstitialAd from the current Activity with a listener
     * @param interstitialLoadListener listener for the load result
     */
    public static void loadInterstitialAd(@Nullable InterstitialLoadListener interstitialLoadListener) {
        if (interstitialLoadListener == null) {
            interstitialLoadListener = new NoOpInterstitialLoadListener();
        }

        // Without a foreground activity the listener is told NO_ACTIVITY synchronously, and the ad
        // manager is never called.
        if(currentActivity != null) {
            loadInterstitialAd(currentActivity, interstitialLoadListener);
        }
        else {
            interstitialLoadListener.onFailure(AdFailureReason.NO_ACTIVITY);
        }
    }

    /**
     * Displays an InterstitialAd from the current Activity
     */
    public static void showInterstitialAd() {
        showInterstitialAd(null);
    }

    /**
     * Displays an InterstitialAd from the current Activity with a listener
     * @param interstitialShowListener listener for the status of the show
     */
    public static void showInterstitialAd(@Nullable InterstitialShowListener interstitialShowListener) {
        if(interstitialShowListener == null) {
            interstitialShowListener = new NoOpInterstitialShowListener();
        }

        if(currentActivity != null) {
            showInterstitialAd(currentActivity, interstitialShowListener);
        }
        else {
            interstitialShowListener.onFailure(AdFailureReason.NO_ACTIVITY);
        }
    }

    // endregion

    // region IncentivizedAd

    /**
     * Loads an incentivized video ad from a placement
     * @param placementId the placement the ad comes from
     */
    public static void loadIncentivizedAd(String placementId) {
        loadIncentivizedAd(placementId, null);
    }

    /**
     * Loads an incentivized video ad from a placement with a listener
     * @param placementId the placement the ad comes from
     * @param incentivizedLoadListener listener for the load result
     */
    public static void loadIncentivizedAd(String placementId, @Nullable IncentivizedLoadListener incentivizedLoadListener) {
        if(incentivizedLoadListener == null) {
            incentivizedLoadListener = new NoOpIncentivizedLoadListener();
        }

        // The failure callback still receives the placement id, so one listener can serve several
        // placements.
        if(currentActivity != null) {
            loadIncentivizedAd(currentActivity, placementId, incentivizedLoadListener);
        }
        else {
            incentivizedLoadListener.onFailure(placementId, AdFailureReason.NO_ACTIVITY);
        }
    }

    /**
     * Shows an incentivized video ad from a placement
     * @param placementId the placement the ad comes from
     */
    public static void showIncentivizedAd(String placementId) {
        showIncentivizedAd(placementId, null);
    }

    /**
     * Shows an incentivized video ad from a placement from the current Activity with a listener
     * @param placementId the placement the ad comes from
     * @param incentivizedShowListener listener for the status of the show
     */
    public static void showIncentivizedAd(String placementId, @Nullable IncentivizedShowListener incentivizedShowListener) {
        if(incentivizedShowListener == null) {
            incentivizedShowListener = new NoOpIncentivizedShowListener();
        }

        if(currentActivity != null){
            showIncentivizedAd(currentActivity, placementId, incentivizedShowListener);
        }
        else {
            incentivizedShowListener.onFailure(placementId, AdFailureReason.NO_ACTIVITY);
        }
    }

    /**
     * Check if an incentivized video ad is available
     * @param placementId the placement to check
     * @return true if an incentivized video ad is available, otherwise false
     */
    public static boolean isIncentivizedAvailable(String placementId) {
        // Unlike load and show, this check does not need a current activity.
        return getAdManager().isIncentivizedAvailable(placementId);
    }

    // endregion

    // region OfferwallAd

    /**
     * Loads an offerwall ad
     */
    public static void loadOfferWall() {
        loadOfferWall(null);
    }

    /**
     * Loads an offerwall ad from the current Activity
     * @param offerWallLoadListener listener for the status of this load
     */
    public static void loadOfferWall(@Nullable OfferWallLoadListener offerWallLoadListener) {
        if(offerWallLoadListener == null) {
            offerWallLoadListener = new NoOpOfferWallLoadListener();
        }

        if(currentActivity != null) {
            loadOfferWall(currentActivity, offerWallLoadListener);
        }
        else {
            offerWallLoadListener.onFailure(AdFailureReason.NO_ACTIVITY);
        }
    }

    /**
     * Shows an offerwall ad
     */
    public static void showOfferWall() {
        showOfferWall(null);
    }

    /**
     * Shows an offerwall ad from the current Activity with a listener
     * @param offerWallShowListener listener for the status of this show
     */
    public static void showOfferWall(@Nullable OfferWallShowListener offerWallShowListener) {
        if(offerWallShowListener == null) {
            offerWallShowListener = new NoOpOfferWallShowListener();
        }

        if(currentActivity != null) {
            showOfferWall(currentActivity, offerWallShowListener);
        }
        else {
            offerWallShowListener.onFailure(AdFailureReason.NO_ACTIVITY);
        }
    }

    // endregion

    // region IapTracking

    /**
     * Track in-app purchases
     * @param productId - the purchased product id
     * @param iapPriceCurrencyCode - the price currency code
     * @param iapPriceMicros - the price in micros
     * @param iapTransactionId - the transaction id
     */
    public static void trackIap(@NotNull String productId, @NotNull String iapPriceCurrencyCode, int iapPriceMicros, @NotNull String iapTransactionId) {
        // The price is in micros, one millionth of a currency unit: 4.99 is passed as 4990000.
        // Because the parameter is an int, the largest price it can carry is 2147483647 micros,
        // about 2147.48 units.
        IapObserver.getInstance().postIapEvent(productId, iapPriceCurrencyCode, iapPriceMicros, iapTransactionId);
    }

    // endregion

    // region Analytics

    /**
     * Register a class to listen to analytics events
     * @param listener the listener to register
     */
    public static void registerEventListener(AdEventListener listener) {
        AdEventManager.registerListener(listener);
    }

    /**
     * Unregister a listener to pause listening to events
     * @param listener the listener to unregister
     */
    public static void unregisterEventListener(AdEventListener listener) {
        AdEventManager.unregisterListener(listener);
    }

    /**
     * Registers or unregisters the analytics event listener.
     * @param enableLogging true to register the listener, false to unregister it
     */
    public static void enableAnalytics(boolean enableLogging) {
        if (enableLogging) {
            registerEventListener(getAnalyticsListener());
        }
        else {
            unregisterEventListener(getAnalyticsListener());
        }
    }

    // endregion

    // region Implementation

    private static void loadInterstitialAd(@NotNull Activity activity, @NotNull InterstitialLoadListener interstitialLoadListener) {
        getAdManager().loadInterstitialAd(activity, interstitialLoadListener);
    }

    private static void showInterstitialAd(@NotNull Activity activity, @NotNull InterstitialShowListener interstitialShowListener) {
        getAdManager().showInterstitialAd(activity, interstitialShowListener);
    }

    private static void loadIncentivizedAd(@NotNull Activity activity, @NotNull String placementId, @NotNull IncentivizedLoadListener incentivizedLoadListener) {
        getAdManager().loadIncentivizedAd(activity, placementId, incentivizedLoadListener);
    }

    private static void showIncentivizedAd(@NotNull Activity activity, @NotNull String placementId, @NotNull IncentivizedShowListener incentivizedShowListener) {
        getAdManager().showIncentivizedAd(activity, placementId, incentivizedShowListener);
    }

    private static void loadOfferWall(@NotNull Activity activity, @NotNull OfferWallLoadListener offerWallLoadListener) {
        getAdManager().loadOfferWall(activity, offerWallLoadListener);
    }

    private static void showOfferWall(@NotNull Activity activity, @NotNull OfferWallShowListener offerWallShowListener) {
        getAdManager().showOfferWall(activity, offerWallShowListener);
    }

    // Lazily creates a bare AdManagerImpl without calling init, so calls made before Ads.init
    // still have a manager to talk to. Ads.init later replaces this instance, so anything set on
    // it beforehand is not carried over.
    private static AdManager getAdManager() {
        if(adManager == null) {
            adManager = new AdManagerImpl();
        }

        return adManager;
    }

    // Keeps one instance so that registering and unregistering always refer to the same listener
    // object.
    private static TitanEventListener getAnalyticsListener() {
        if (titanListener == null) {
            titanListener = new TitanEventListener();
        }

        return titanListener;
    }

    // endregion

    // region Config

    public static AdManagerConfig getConfig() {
        // Returns null until init has run or a resource config has been loaded.
        return config;
    }

    // Loads the config from resources only once. After that the cached config is returned, and the
    // isDebug argument of later calls has no effect on it.
    private static AdManagerConfig getConfig(Context context, boolean isDebug) {
        if (config == null) {
            config = AdManagerConfigImpl.fromResources(context, isDebug);
        }

        return config;
    }

    // endregion

    // region Getters

    @Nullable
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    // Returns null until init has run.
    public static Application getApplication() {
        return application;
    }

    public static boolean getIsDebug() {
        // isDebug is a boxed Boolean that stays null until init runs, and null is reported as
        // false.
        if (isDebug == null) {
            return false;
        }

        return isDebug;
    }

    // endregion

    // region Log

    /**
     * Logs to logcat with Ads-SDK as the tag
     * @param isEnabled true to register the logcat logger, false to unregister it
     */
    public static void enableLogging(boolean isEnabled) {
        if(isEnabled) {
            AdLog.registerAdLogger(lunaLogger);
        }
        else {
            AdLog.unregisterAdLogger(lunaLogger);
        }
    }

    // endregion

    // region Segmentation Implementation

    /**
     * Puts a boolean that is saved in the KeywordStore
     */
    public static void putKeyword(String key, boolean value) {
        // Keywords go into the current manager's store. Before init that is the interim manager,
        // which init replaces.
        getAdManager().getKeywordStore().put(key, value);
    }

    /**
     * Puts a integer that is saved in the KeywordStore
     */
    public static void putKeyword(String key, int value) {
        getAdManager().getKeywordStore().put(key, value);
    }

    /**
     * Puts a string that is saved in the KeywordStore
     */
    public static void putKeyword(String key, String value) {
        getAdManager().getKeywordStore().put(key, value);
    }

    /**
     * Puts a boolean array that is saved in the KeywordStore
     */
    public static void putKeyword(String key, boolean[] value) {
        getAdManager().getKeywordStore().put(key, value);
    }

    /**
     * Puts an integer array that is saved in the KeywordStore
     */
    public static void putKeyword(String key, int[] value) {
        getAdManager().getKeywordStore().put(key, value);
    }

    /**
     * Puts a string array that is saved in the KeywordStore
     */
    public static void putKeyword(String key, String[] value) {
        getAdManager().getKeywordStore().put(key, value);
    }

    // Before init this is the store of the interim manager that init replaces.
    public static KeywordStore getKeywordStore() {
        return getAdManager().getKeywordStore();
    }

    // endregion

    // region callbacks

    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new EmptyActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Tracks the foreground activity that the no-argument load and show methods use.
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Clears the activity on pause, so any no-argument load or show called between a pause
            // and the next resume fails at once with NO_ACTIVITY.
            currentActivity = null;
        }
    };

    // endregion

    // region versioning

    public static String getAdsSDKVersion() {
        return ADS_SDK_VERSION;
    }

    // endregion
}
