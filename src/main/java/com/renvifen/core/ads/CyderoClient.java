/*
 * Static facade over one shared instance that holds the interstitial and banner managers.
 * setupSharedClientWithInterstitialAdActivity must run first: the first call initialises the Ads
 * library from resources plus unit ids from the current ad configuration and builds both managers,
 * while later calls only replace the interstitial activity. If ads are disabled at that moment,
 * the constructor returns early and both managers stay null. Most other methods check adsEnabled
 * per call and then dereference the shared instance, so they depend on setup having happened. The
 * first banner attempt, loaded or failed, triggers the first interstitial load.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.ads.Ads;
import com.cydero.ads.manager.impls.AdManagerConfigImpl;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.config.AdConfigDto;
import com.renvifen.core.util.Config;
import com.renvifen.jarcore.ads.controller.AdController;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CyderoClient {
    private static final String TAG = CyderoClient.class.getCanonicalName();

    /**
     * Built on the first setup call and never replaced afterwards.
     */
    private static CyderoClient sharedClient = null;

    private CyderoInterstitialAdManager interstitialAdManager;
    private CyderoBannerAdManager bannerAdManager;

    @NotNull
    public static String getMoPubAdUnit(){
        AdConfigDto adConfigDto = AdConfig.getCurrentConfiguration();
        // Returns an empty string instead of null when no configuration is available, keeping the
        // NotNull contract.
        return (adConfigDto == null) ? "" : adConfigDto.getMopubControllerId();
    }

    @NotNull
    public static String getMoPubBannerAdUnit() {
        AdConfigDto adConfigDto = AdConfig.getCurrentConfiguration();
        return (adConfigDto == null) ? "" : adConfigDto.getMopubBannerId();
    }

    private CyderoClient(Activity activity) {
        if (!adsEnabled()) {
            // Leaves both managers null; the methods that check bannerAdManager for null rely on
            // this.
            return;
        }

        // The MoPub units come from the chosen ad configuration, the rest from resources.
        AdManagerConfig config = AdManagerConfigImpl.fromResources(activity.getApplication(), Config.isTestMode());
        config.getNetworkConfig().getMopubConfig().interstitialId = getMoPubAdUnit();
        config.getNetworkConfig().getMopubConfig().bannerId = getMoPubBannerAdUnit();
        // The library is initialised before the managers are built, because the banner manager
        // reaches the library through placeBanner.
        Ads.init(activity, config, Config.isTestMode());

        interstitialAdManager = new CyderoInterstitialAdManager(activity);

        CyderoBannerAdManager.MoPubBannerAdManagerDelegate moPubBannerAdManagerDelegate = new CyderoBannerAdManager.MoPubBannerAdManagerDelegate() {
            @Override
            public void onTriedToLoadFirstBanner() {
                // Interstitial loading is chained after the first banner attempt, whether or not
                // it succeeded.
                interstitialAdManager.loadInterstitialAd();
            }
        };
        bannerAdManager = new CyderoBannerAdManager(activity, moPubBannerAdManagerDelegate);
    }

    public static void setupSharedClientWithInterstitialAdActivity(Activity activity) {
        if (sharedClient == null) {
            sharedClient = new CyderoClient(activity);
        } else {
            setInterstitialAdActivity(activity);
        }
    }

    /**
     * Silently does nothing when ads are disabled or setup has not run.
     */
    public static void placeBanner(Activity activity, ViewGroup container,
                                   ViewGroup.LayoutParams lp) {
        if (!adsEnabled()) {
            return;
        }

        if (sharedClient == null) {
            return;
        }
        sharedClient.bannerAdManager.placeBanner(activity, container, lp);
    }

    public static void removeBanner(ViewGroup container) {
        // Dereferences sharedClient directly, so setup must have run; a null manager from a
        // disabled start makes this a no-op.
        if (sharedClient.bannerAdManager == null) {
            return;
        }
        sharedClient.bannerAdManager.removeBanner(container);
    }

    @Nullable
    public static Activity getBannerAdActivity() {
        // null once removeBanner has released the activity, or when ads were disabled at startup.
        return sharedClient != null && sharedClient.bannerAdManager != null ? sharedClient.bannerAdManager.getActivity() : null;
    }

    public static void loadBannerAd() {
        if (!adsEnabled()) {
            return;
        }

        // Requires setup to have run with ads enabled; otherwise sharedClient or its banner
        // manager is null here.
        sharedClient.bannerAdManager.loadBannerAd();
    }

    public static void hideBannerAdView() {
        if (sharedClient.bannerAdManager == null) {
            return;
        }
        sharedClient.bannerAdManager.hideBannerAdView();
    }

    public static View getBannerAdView() {
        if (sharedClient.bannerAdManager == null) {
            return null;
        }
        return sharedClient.bannerAdManager.getBannerAdView();
    }

    public static void setInterstitialAdActivity(Activity activity) {
        if (!adsEnabled()) {
            return;
        }

        sharedClient.interstitialAdManager.setActivity(activity);
    }

    /**
     * @return the current activity the interstitial ad is on.
     */
    @Nullable
    public static Activity getInterstitialAdActivity() {
        Activity interstitialAdActivity = null;
        // Null-safe, unlike most other static accessors, so callers may use it before setup.
        if ((sharedClient != null) && (sharedClient.interstitialAdManager != null)) {
            interstitialAdActivity = sharedClient.interstitialAdManager.getActivity();
        }
        return interstitialAdActivity;
    }

    public static void loadInterstitialAd() {
        if (!adsEnabled()) {
            return;
        }

        sharedClient.interstitialAdManager.loadInterstitialAd();
    }

    public static void latePrecacheInterstitialAd() {
        if (!adsEnabled()) {
            return;
        }

        sharedClient.interstitialAdManager.latePrecacheInterstitialAd();
    }

    public static void showInterstitialAd() {
        if (!adsEnabled()) {
            return;
        }

        sharedClient.interstitialAdManager.showInterstitialAd();
    }

    public static void handleInterstitialAdFailure() {
        if (!adsEnabled()) {
            return;
        }

        // When ads are enabled this only logs.
        AdLogger.d(TAG, "in handleInterstitialAdFailure().");
    }

    public static void handleBannerAdFailure() {
        // Logs on every call, before the adsEnabled check.
        AdLogger.d(TAG, "in handleBannerAdFailure().");

        if (!adsEnabled()) {
            return;
        }
    }

    public static boolean isInitialized() {
        return sharedClient != null;
    }

    public static boolean adsEnabled() {
        // Evaluated on each call, so it can differ from the value seen when the shared client was
        // built.
        return AdController.adsEnabled();
    }
}
