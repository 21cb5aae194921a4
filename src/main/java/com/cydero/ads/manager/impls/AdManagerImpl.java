package com.cydero.ads.manager.impls;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;
import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.banner.impls.BannerAdManagerDisabled;
import com.cydero.ads.banner.impls.BannerAdManagerImpl;
import com.cydero.ads.banner.interfaces.BannerAdManager;
import com.cydero.ads.incentivized.impls.IncentivizedAdManagerDisabled;
import com.cydero.ads.incentivized.impls.IncentivizedAdManagerImpl;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdManager;
import com.cydero.ads.interstitial.impls.InterstitialAdManagerDisabled;
import com.cydero.ads.interstitial.impls.InterstitialAdManagerImpl;
import com.cydero.ads.interstitial.interfaces.InterstitialAdManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManager;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.offerwall.impls.OfferWallManagerDisabled;
import com.cydero.ads.offerwall.impls.OfferWallManagerImpl;
import com.cydero.ads.offerwall.interfaces.OfferWallManager;
import com.cydero.ads.utils.keywords.KeywordStore;

import java.util.Arrays;
import java.util.List;

/**
 * Forwards each call to one of four sub ad managers. Exceptions from the load, show and banner
 * placement calls become UNCAUGHT_EXCEPTION failures on the caller's listener. Activity lifecycle
 * events are fanned out to all four sub managers.
 */
public class AdManagerImpl implements AdManager {

    BannerAdManager bannerAdManager;

    InterstitialAdManager interstitialAdManager;

    IncentivizedAdManager incentivizedAdManager;

    OfferWallManager offerWallManager;

    KeywordStore keywordStore;

    /**
     * Initializes all of the sub ad managers for Banner, Interstitial,
     * Incentivized ads and the offer wall.
     *
     * @param application  The {@link Application} instance to use
     * @param config       The configuration the sub ad managers should be using
     * @param keywordStore The keyword store to fill with the package info
     */
    public AdManagerImpl init(Application application, AdManagerConfig config, KeywordStore keywordStore) {
        // Without a config the sub ad managers are left uninitialized.
        if (config != null) {
            // Each field gets either a working manager or a Disabled one, depending on its flag.
            // After a non-null config, no sub manager field is null.
            bannerAdManager = initializeBannerAdManager(application, config);
            interstitialAdManager = initializeInterstitialAdManager(application, config);
            incentivizedAdManager = initializeIncentivizedAdManager(application, config);
            offerWallManager = initializeOfferWallAdManager(application, config);
        }

        // Stored before the package lookup, so getKeywordStore returns it even if that lookup
        // fails.
        this.keywordStore = keywordStore;
        try {
            // If the lookup throws, the store is left without applicationId, version and
            // versionCode.
            updateKeywordStoreWithPackageInfo(keywordStore, getPackageInfo(application));
        } catch (PackageManager.NameNotFoundException e) {
            /* This really shouldn't be possible */
        }

        return this;
    }

    protected void updateKeywordStoreWithPackageInfo(KeywordStore keywordStore, PackageInfo pInfo) {
        keywordStore.put("applicationId", pInfo.packageName);
        keywordStore.put("version", pInfo.versionName);
        // versionCode goes in as the int from PackageInfo, while the other two are Strings.
        keywordStore.put("versionCode", pInfo.versionCode);
    }

    /**
     * Looks up the package info of the given application.
     */
    protected PackageInfo getPackageInfo(Application application) throws PackageManager.NameNotFoundException {
        // Flags of 0 ask for the basic fields only, which include packageName, versionName and
        // versionCode.
        return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
    }

    protected InterstitialAdManager initializeInterstitialAdManager(Application application, AdManagerConfig config) {
        // Unlike the other sub managers, the interstitial one is initialized without the config.
        return config.interstitialsEnabled() ?
                new InterstitialAdManagerImpl().init(application) :
                new InterstitialAdManagerDisabled();
    }

    protected BannerAdManager initializeBannerAdManager(Application application, AdManagerConfig config) {
        return config.bannersEnabled() ?
                new BannerAdManagerImpl().init(application, config) :
                new BannerAdManagerDisabled();
    }

    protected OfferWallManager initializeOfferWallAdManager(Application application, AdManagerConfig config) {
        return config.offerWallEnabled() ?
                new OfferWallManagerImpl().init(application, config) :
                new OfferWallManagerDisabled();
    }

    protected IncentivizedAdManager initializeIncentivizedAdManager(Application application, AdManagerConfig config) {
        return config.incentivizedEnabled() ?
                new IncentivizedAdManagerImpl().init(application, config) :
                new IncentivizedAdManagerDisabled();
    }

    /**
     * Load an ad for the specified placement.
     *
     * @param activity  {@link Activity} in which the load should take place. This
     *                  could be required by your ad network. If in doubt, use
     *                  an {@link Activity} on the navigation stack.
     * @param placement The placement of the incentivized ad
     * @param listener  Callback to notify the caller that the loading has ended.
     */
    @Override
    public void loadIncentivizedAd(Activity activity, String placement,
                                   IncentivizedLoadListener listener) {
        // If init got a null config, incentivizedAdManager is null. The resulting
        // NullPointerException is caught and reported as UNCAUGHT_EXCEPTION. A null listener makes
        // the catch block itself throw.
        try {
            incentivizedAdManager.loadIncentivizedAd(activity, placement, listener);
        } catch (Exception e) {
            listener.onFailure(placement, AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    /**
     * Shows an incentivized ad for the given placement.
     *
     * @param activity  {@link Activity} in which the show should take place.
     * @param placement The placement of the incentivized ad
     * @param listener  Callback to notify the caller of if the ad has completed or if it failed.
     */
    @Override
    public void showIncentivizedAd(Activity activity, String placement, IncentivizedShowListener listener) {
        try {
            incentivizedAdManager.showIncentivizedAd(activity, placement, listener);
        } catch (Exception e) {
            listener.onFailure(placement, AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    /**
     * Returns whether or not an ad is available for the specified placement.
     *
     * @param placement The placement of the incentivized ad
     *
     * @return boolean that indicates whether or not there is an available ad
     * for the specified placement.
     */
    @Override
    public boolean isIncentivizedAvailable(String placement) {
        try {
            // Any exception, including one from an uninitialized manager, is read as no ad being
            // available.
            return incentivizedAdManager.isIncentivizedAvailable(placement);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Load an interstitial ad. Once the ad has been loaded, the listener
     * should be notified.
     *
     * @param activity The {@link Activity} in which the interstitial should be
     *                 shown. This could be required by your ad network. If in
     *                 doubt, use an {@link Activity} on the navigation stack.
     * @param listener The listener to be notified of ad loading success or failure
     */
    @Override
    public void loadInterstitialAd(Activity activity, InterstitialLoadListener listener) {
        try {
            interstitialAdManager.loadInterstitialAd(activity, listener);
        } catch (Exception e) {
            listener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    /**
     * Show a loaded interstitial in the foreground.
     *
     * @param activity The activity in which the interstitial should be shown.
     * @param listener The listener to be notified of ad success or failure
     *                 at the end of the ad playback.
     */
    @Override
    public void showInterstitialAd(Activity activity, InterstitialShowListener listener) {
        try {
            interstitialAdManager.showInterstitialAd(activity, listener);
        } catch (Exception e) {
            listener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    /**
     * These banner settings are not wrapped in try/catch. Exceptions reach the caller, and init
     * must have run with a non-null config.
     */
    @Override
    public void setRefreshIntervalMilliseconds(long refreshInterval) {
        bannerAdManager.setRefreshIntervalMilliseconds(refreshInterval);
    }

    @Override
    public void setRetryIntervalMilliseconds(long retryInterval) {
        bannerAdManager.setRetryIntervalMilliseconds(retryInterval);
    }

    @Override
    public void setRefreshMinimumVisibilityRatio(double minimumRatio) {
        bannerAdManager.setRefreshMinimumVisibilityRatio(minimumRatio);
    }

    /**
     * Add an ad to the view hierarchy. Once the ad has been added, the listener
     * should be notified.
     *
     * @param activity The {@link Activity} in which the ad should be
     *                 placed. This could be required by your ad network. If in
     *                 doubt, use an {@link Activity} on the navigation stack.
     * @param container The {@link FrameLayout} to place the ad UI in as its child view.
     * @param listener The listener to be notified of ad load results.
     */
    @Override
    public void placeBannerAd(Activity activity,
                              FrameLayout container,
                              BannerListener listener) {
        try {
            // With a disabled banner manager, this call still goes through. The Disabled
            // implementation decides what the listener receives.
            bannerAdManager.placeBannerAd(activity, container, listener);
        } catch (Exception e) {
            listener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    /**
     * Remove any active banner UI from the view hierarchy.
     */
    @Override
    public void removeBannerAd() {
        try {
            bannerAdManager.removeBannerAd();
        } catch (Exception e) {
            // The removeBannerAd method has no listener, so
            // there's nothing to do with this exception.
        }
    }

    /**
     * Load an offer wall. Once the wall has been loaded, the listener
     * should be notified.
     *
     * @param activity The {@link Activity} in which the offer wall should be
     *                 shown. This could be required by your ad network. If in
     *                 doubt, use an {@link Activity} on the navigation stack.
     * @param listener The listener to be notified of ad loading success or failure
     */
    @Override
    public void loadOfferWall(Activity activity, OfferWallLoadListener listener) {
        try {
            offerWallManager.loadOfferWall(activity, listener);
        } catch (Exception e) {
            listener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    /**
     * Show a loaded offer wall in the foreground.
     *
     * @param activity The {@link Activity} in which the offer wall should be shown.
     * @param listener The listener to be notified of events in the offer wall's lifecycle
     */
    @Override
    public void showOfferWall(Activity activity, OfferWallShowListener listener) {
        try {
            offerWallManager.showOfferWall(activity, listener);
        } catch (Exception e) {
            listener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every sub manager receives the event, real or disabled, in the order of
        // getActiveCallbacks. An exception from one stops delivery to the ones after it.
        for (Application.ActivityLifecycleCallbacks callback : getActiveCallbacks()) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : getActiveCallbacks()) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : getActiveCallbacks()) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : getActiveCallbacks()) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : getActiveCallbacks()) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks callback : getActiveCallbacks()) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : getActiveCallbacks()) {
            callback.onActivityDestroyed(activity);
        }
    }

    /**
     * The cast on the first element makes Arrays.asList yield a list of
     * ActivityLifecycleCallbacks. A new list is built on every event. With a null config all
     * elements are null, so each dispatch throws NullPointerException. Delivery order is banner,
     * incentivized, interstitial, offer wall, which differs from the creation order in init.
     */
    private List<Application.ActivityLifecycleCallbacks> getActiveCallbacks() {
        return Arrays.asList((Application.ActivityLifecycleCallbacks) bannerAdManager,
                incentivizedAdManager,
                interstitialAdManager,
                offerWallManager);
    }

    @Override
    public KeywordStore getKeywordStore() {
        return keywordStore;
    }
}
