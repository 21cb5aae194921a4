/*
 * Holds one static client that owns an interstitial manager, a banner manager and a failover
 * manager for each ad type, all built only when ads are enabled at construction. Static calls
 * check AdController's ads flag, then forward to the matching manager. A delegate given to the
 * banner manager initializes the interstitial networks and starts the first interstitial load when
 * the banner manager calls onTriedToLoadFirstBanner. When an interstitial or banner fails, the
 * matching failover manager is asked to show a replacement ad.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.AbstractBannerFailoverManager;
import com.mopub.mobileads.AbstractInterstitialFailoverManager;
import com.mopub.mobileads.Log;
import com.mopub.mobileads.rb.RBSimpleBannerFailoverManager;
import com.mopub.mobileads.rb.RBSimpleInterstitialFailoverManager;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.config.AdConfigDto;
import com.renvifen.core.ads.log.MoPubLogger;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;
import com.renvifen.core.modules.harness.LogEventManager;
import com.renvifen.jarcore.ads.controller.AdController;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static facade over one shared client. Every static call except isInitialized,
 * getInterstitialAdActivity, getBannerAdActivity and destroySharedClient reads sharedClient, so
 * setupSharedClientWithInterstitialAdActivity must run first.
 */
public class MoPubClient {
    private static final String TAG = MoPubClient.class.getCanonicalName();

    /**
     * Created by the first setup call; destroySharedClient does not clear it, so a later setup
     * call reuses this client.
     */
    private static MoPubClient sharedClient = null;

    /**
     * This and the other three managers stay null when ads were disabled at construction.
     */
    private AbstractInterstitialFailoverManager interstitialFailoverManager;
    @Nullable
    private MoPubInterstitialAdManager interstitialAdManager;
    @Nullable
    private MoPubBannerAdManager bannerAdManager;
    private AbstractBannerFailoverManager bannerFailoverManager;

    @NotNull
    public static String getMoPubAdUnit() {
        // Falls back to an empty string when no configuration is loaded, so the NotNull contract
        // holds.
        final AdConfigDto config = AdConfig.getCurrentConfiguration();
        return config == null ? "" : config.getMopubControllerId();
    }

    @NotNull
    public static String getMoPubBannerAdUnit() {
        final AdConfigDto config = AdConfig.getCurrentConfiguration();
        return config == null ? "" : config.getMopubBannerId();
    }

    /**
     * Only the first call constructs the client; later calls just point the interstitial manager
     * at the new activity.
     */
    public static void setupSharedClientWithInterstitialAdActivity(Activity activity) {
        if (sharedClient == null) {
            sharedClient = new MoPubClient(activity);
        } else {
            setInterstitialAdActivity(activity);
        }
    }

    public static void placeBanner(Activity activity, ViewGroup parentViewGroup,
                                   ViewGroup.LayoutParams layoutParams) {
        if (adsEnabled()) {
            sharedClient.bannerAdManager.placeBanner(activity, parentViewGroup, layoutParams);
        }
    }

    /**
     * Guards on the manager rather than adsEnabled, so a banner can still be removed after the
     * flag changes.
     */
    public static void removeBanner(ViewGroup parentViewGroup) {
        if(sharedClient.bannerAdManager != null) {
            sharedClient.bannerAdManager.removeBanner(parentViewGroup);
        }
    }

    @Nullable
    public static Activity getBannerAdActivity() {
        // null once removeBanner has released the activity, or when ads were disabled at startup.
        return sharedClient != null && sharedClient.bannerAdManager != null ? sharedClient.bannerAdManager.getActivity() : null;
    }

    public static void loadBannerAd() {
        if (adsEnabled())
            sharedClient.bannerAdManager.loadBannerAd();
    }

    public static void hideBannerAdView() {
        if (sharedClient.bannerAdManager != null) {
            sharedClient.bannerAdManager.hideBannerAdView();
        }
    }

    public static View getBannerAdView() {
        return sharedClient.bannerAdManager != null ? sharedClient.bannerAdManager.getBannerAdView() : null;
    }

    public static void setInterstitialAdActivity(Activity activity) {
        if (adsEnabled())
            sharedClient.interstitialAdManager.setActivity(activity);
    }

    @Nullable
    public static Activity getInterstitialAdActivity() {
        if (sharedClient != null && sharedClient.interstitialAdManager != null) {
            return sharedClient.interstitialAdManager.getActivity();
        } else {
            return null;
        }
    }

    public static void loadInterstitialAd() {
        if (adsEnabled())
            sharedClient.interstitialAdManager.loadInterstitialAd();
    }

    public static void latePrecacheInterstitialAd() {
        if (adsEnabled())
            sharedClient.interstitialAdManager.latePrecacheInterstitialAd();
    }

    public static void showInterstitialAd() {
        if (adsEnabled())
            sharedClient.interstitialAdManager.showInterstitialAd();
    }

    public static void handleInterstitialAdFailure() {
        if (adsEnabled()) {
            AdLogger.d(TAG, "in handleInterstitialAdFailure().");

            InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("failover triggered");
            // Shows the failover manager's interstitial in place of the missing MoPub ad.
            sharedClient.interstitialFailoverManager.showFailoverInterstitialAd();
        }
    }

    public static void handleBannerAdFailure() {
        AdLogger.d(TAG, "in handleBannerAdFailure().");

        if (adsEnabled()) {
            // The banner manager supplies the listener that is handed to the failover manager.
            AbstractBannerFailoverManager.BannerFailoverListener fl = sharedClient.bannerAdManager.getBannerFailoverListener();
            sharedClient.bannerFailoverManager.showFailoverBannerAd(fl);
        }
    }

    public static boolean isInitialized() {
        return sharedClient != null;
    }

    public static boolean adsEnabled() {
        return AdController.adsEnabled();
    }

    /**
     * Destroys only the interstitial; the banner manager and the sharedClient reference remain.
     */
    public static void destroySharedClient() {
        if (sharedClient != null && sharedClient.interstitialAdManager != null) {
            sharedClient.interstitialAdManager.destroy();
        }
    }

    private MoPubClient(final Activity activity) {
        if (adsEnabled()) {
            // Routes MoPub SDK logging through MoPubLogger, switched on or off by the
            // LogEventManager setting.
            Log.registerLogger(new MoPubLogger());
            Log.setLogsEnabled(LogEventManager.areLogsEnabled());

            interstitialFailoverManager = new RBSimpleInterstitialFailoverManager();
            this.interstitialAdManager = new MoPubInterstitialAdManager(activity);

            // Defers network initialization and the first interstitial load until the banner
            // manager reports its first load attempt.
            final MoPubBannerAdManager.MoPubBannerAdManagerDelegate dg = new MoPubBannerAdManager.MoPubBannerAdManagerDelegate() {
                @Override
                public void onTriedToLoadFirstBanner() {
                    // load the initial interstitial ad
                    MoPubInterstitialAdManager.initializeNetworks(activity);
                    // Starts a load only from INIT or FAILED, or from a LOADING state at least a
                    // minute old.
                    interstitialAdManager.loadInterstitialAd();
                }
            };

            this.bannerFailoverManager = new RBSimpleBannerFailoverManager();
            this.bannerAdManager = new MoPubBannerAdManager(activity, dg);
        }
    }
}
