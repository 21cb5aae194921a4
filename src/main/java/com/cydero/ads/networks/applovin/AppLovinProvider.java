/*
 * Adapts the AppLovin SDK to the banner and interstitial provider interfaces, and the first
 * instance initializes the SDK once per process. A banner view is handed to the caller before its
 * load starts, and load and click events are forwarded to the banner listener. An interstitial
 * load races the SDK's answer against a countdown of config.delay seconds. Whichever finishes
 * first reports to the listener and stores the loaded ad in lastInterstitialAd, or clears it.
 * showInterstitialAd renders that stored ad, so a load must succeed first. When the ad is hidden,
 * invalidateInterstitial notifies the registered invalidation listeners.
 */
package com.cydero.ads.networks.applovin;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdProvider;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import android.os.CountDownTimer;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLovinProvider extends EmptyActivityLifecycleCallbacks implements BannerAdProvider, InterstitialAdProvider {
    private final List<InterstitialInvalidationListener> interstitialInvalidationListeners;
    private AppLovinConfig config;
    /**
     * Static, so it is shared by all instances and only the first constructor initializes the SDK.
     */
    private static boolean initialized;
    /**
     * Volatile so that an ad stored by a load callback or by the timer is visible to the thread
     * that later calls showInterstitialAd.
     */
    private volatile AppLovinAd lastInterstitialAd;

    public AppLovinProvider(Context context, AppLovinConfig config) {
        this.interstitialInvalidationListeners = new ArrayList<>();
        this.config = config;

        if (!initialized) {
            initialized = true;
            AppLovinSdk.initializeSdk(context);
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.NONE, EventType.AD_NETWORK_CONFIGURED, new Pair<String, Object>("SDK Version", "6.0.1"));
        }
    }

    @Override
    public void createBannerAd(Activity activity, final BannerProviderListener listener) {
        final AppLovinAdView adView = new AppLovinAdView(AppLovinSdk.getInstance(activity), AppLovinAdSize.BANNER, activity);
        // Automatic teardown is turned off, so the view's lifetime is left to the AdBanner
        // wrapper's destroy().
        adView.setAutoDestroy(false);
        final AdBanner adBanner = new AdBanner() {
            @Override
            public void destroy() {
                adView.destroy();
            }
        };
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.BANNER, EventType.AD_LOAD_SUCCEEDED);
                listener.onBannerAdLoaded();
            }

            @Override
            public void failedToReceiveAd(int code) {
                AdFailureReason adFailureReason = getFailureReason(code);
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.BANNER, EventType.AD_LOAD_FAILED, new Pair<String, Object>("Error Code", String.valueOf(code)), AdLog.reasonExtra(adFailureReason));
                // The same wrapper goes to the failure callback so that the caller can destroy the
                // failed view.
                listener.onBannerLoadFailed(adBanner, adFailureReason);
            }
        });
        adView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                listener.onBannerClicked();
            }
        });
        // The caller receives the view before loadNextAd starts, so it already holds the view when
        // any load callback arrives.
        listener.onBannerCreated(adView, adBanner);
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.BANNER, EventType.AD_LOAD_REQUESTED);

        adView.loadNextAd();
    }

    /**
     * Maps SDK error codes onto failure reasons: 204 or -300 gives NO_AD_AVAILABLE, -400 or -500
     * gives NETWORK_ERROR, and any other code, such as -1, gives UNSPECIFIED.
     */
    private AdFailureReason getFailureReason(int code) {
        AdFailureReason res;
        switch (code) {
            case 204:
            case -300:
                res = AdFailureReason.NO_AD_AVAILABLE;
                break;
            case -400:
            case -500:
                res = AdFailureReason.NETWORK_ERROR;
                break;
            default:
                res = AdFailureReason.UNSPECIFIED;
                break;
        }
        return res;
    }

    @Override
    public void loadInterstitialAd(Activity activity, final InterstitialProviderLoadListener listener) {
        final AppLovinSdk sdk = AppLovinSdk.getInstance(activity);

        // Reports a failed load if the SDK has not answered before the timer runs out.
        class AppLovinAdLoadTimeoutListener extends CountDownTimer implements AppLovinAdLoadListener {
            /**
             * Only the first of timeout, success or failure wins compareAndSet, so the listener
             * gets exactly one load result.
             */
            final AtomicBoolean finished = new AtomicBoolean(false);

            public AppLovinAdLoadTimeoutListener(int millisInFuture) {
                // The tick interval is one millisecond longer than the whole countdown, so no tick
                // falls inside it and only onFinish matters; for example, 5000 ms uses a 5001 ms
                // interval.
                super(millisInFuture, millisInFuture + 1);
            }

            @Override
            public void onFinish() {
                // On timeout the stored ad is cleared and NO_AD_AVAILABLE is reported; a late
                // adReceived then finds finished already set, so its ad is never stored.
                if (finished.compareAndSet(false, true)) {
                    lastInterstitialAd = null;
                    AdFailureReason adFailureReason = AdFailureReason.NO_AD_AVAILABLE;
                    AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(adFailureReason));
                    listener.onInterstitialLoadFailure(adFailureReason);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                if (finished.compareAndSet(false, true)) {
                    // Stopping the timer prevents an onFinish that would be rejected by the flag
                    // anyway.
                    cancel();
                    lastInterstitialAd = appLovinAd;
                    AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
                    listener.onInterstitialReady();
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (finished.compareAndSet(false, true)) {
                    cancel();
                    lastInterstitialAd = null;
                    AdFailureReason adFailureReason = getFailureReason(errorCode);
                    AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(adFailureReason));
                    listener.onInterstitialLoadFailure(adFailureReason);
                }
            }
        }

        // config.delay is in seconds and is multiplied in int arithmetic; a delay of 10 gives a
        // 10000 ms timeout.
        final AppLovinAdLoadTimeoutListener adLoadListener = new AppLovinAdLoadTimeoutListener(config.delay * 1000);

        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, adLoadListener);
        // The timer starts after the request is issued; if the SDK answers before start(), the
        // timer still runs, but its onFinish finds finished set and does nothing.
        adLoadListener.start();
    }

    /**
     * Returns the milliseconds left until initializedDate plus delay: initialized at 1000, delay
     * 3000, now 2500 gives 1500, and the result turns negative once that moment has passed.
     */
    private long computeLoadDelay(Date initializedDate, Date date, long delay) {
        return initializedDate.getTime() + delay - date.getTime();
    }

    /**
     * Queries the SDK's own preload cache, which is separate from the ad stored by
     * loadInterstitialAd.
     */
    public boolean hasPreloadedInterstitial(Activity activity) {
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        return sdk.getAdService().hasPreloadedAd(AppLovinAdSize.INTERSTITIAL);

    }

    @Override
    public void showInterstitialAd(Activity activity, final InterstitialProviderShowListener listener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_DISPLAY_REQUESTED);

        // Only the ad stored by a successful load can be shown; the field is null after a timeout,
        // a failed load or an invalidation.
        if (lastInterstitialAd != null) {
            AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
            AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(sdk, activity);
            adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {
                    AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
                    listener.onInterstitialShown();
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    // Invalidation runs before the dismissal callback, so listeners learn the ad
                    // is used up before the caller reacts, and the next show needs a new load.
                    invalidateInterstitial();
                    AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_DISMISSED);
                    listener.onInterstitialDismissed();
                }
            });
            adDialog.showAndRender(lastInterstitialAd);
        } else {
            AdFailureReason adFailureReason = AdFailureReason.NO_AD_AVAILABLE;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(adFailureReason));
            listener.onInterstitialShowFailure(adFailureReason);
        }
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        if (!interstitialInvalidationListeners.contains(listener))
            interstitialInvalidationListeners.add(listener);
    }

    @Override
    public void invalidateInterstitial() {
        // Each registered listener receives this provider as the source of the invalidation.
        for (InterstitialInvalidationListener listener : interstitialInvalidationListeners) {
            lastInterstitialAd = null;
            listener.onInterstitialInvalidated(this);
        }
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.AppLovin;
    }
}
