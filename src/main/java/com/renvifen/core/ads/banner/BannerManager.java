/*
 * Runs one banner slot with a MoPub view as the primary source. The constructor finds the debug
 * label, registers a broadcast receiver, then configures and loads MoPub. MoPub custom events send
 * a request to one of four network adapters. An adapter's success shows that adapter alone and
 * hides MoPub; its failure hides the adapter, reports the failure to MoPub and shows MoPub again.
 * An inventory or flow-state broadcast tears everything down once ads are disabled, and every
 * stage is logged and echoed to the debug label.
 */
package com.renvifen.core.ads.banner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mopub.mobileads.CustomEventListener;
import com.mopub.mobileads.MoPubView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.MoPubKeywords;
import com.renvifen.core.ads.banner.adapter.BanAppLovin;
import com.renvifen.core.ads.banner.adapter.BanGreystripe;
import com.renvifen.core.ads.banner.adapter.BanMobclix;
import com.renvifen.core.ads.banner.adapter.BanWhere;
import com.renvifen.core.ads.banner.adapter.BaseBannerAdapter;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.api.Enums;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.jarcore.util.log.ILogger;

import java.util.ArrayList;

public class BannerManager {

    /**
     * Holds each adapter attached to the parent, in creation order (Greystripe, AppLovin, Mobclix,
     * Where), so showCustomBanner can hide all but one.
     */
    ArrayList<BaseBannerAdapter> bannerList = new ArrayList<BaseBannerAdapter>();
    private static final String TAG = BannerManager.class.getCanonicalName();

    private final Activity activity;
    private final RelativeLayout parent;
    private final MoPubView moPubBannerView;

    private BanGreystripe greystripeBanner;
    private BanAppLovin appLovinBanner;
    private BanMobclix mobclixBanner;
    private BanWhere whereBanner;

    private TextView bannerDebug;

    private ILogger logger;

    /**
     * Kept as fields so destroy can unregister the same receiver it registered.
     */
    LocalBroadcastManager localBroadcastManager;
    BroadcastReceiver mReceiver;

    /**
     * constructor
     *
     * @param activity owner
     *                 <p/>
     *                 hooks up halt BroadcastReceiver
     *                 creates adapters for each network
     */
    public BannerManager(Activity activity, RelativeLayout parent, MoPubView moPubBannerView) {
        this.activity = activity;
        this.parent = parent;
        this.moPubBannerView = moPubBannerView;

        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvifen.core.inventory.INVENTORY_CHANGE_EVENT");
        filter.addAction(FlowManager.FLOW_STATE_CHANGE_EVENT);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-checks the ad setting on every broadcast; while ads stay enabled the
                // broadcast is only logged.
                boolean enabled = AdController.adsEnabled();
                GameContext.getInstance().log().d(TAG, String.format("Broadcast.onReceive(%s): %b",
                        intent.getAction(), enabled));

                if (!enabled) {
                    // Hides the whole parent layout, which also holds the adapters attached to it,
                    // not just the MoPub view.
                    BannerManager.this.parent.setVisibility(View.GONE);
                    // destroy also unregisters this receiver, so no later broadcast reaches it.
                    destroy();
                }
            }
        };
        localBroadcastManager.registerReceiver(mReceiver, filter);

        // Found by tag inside the parent; it is made visible only in test mode, but analytics
        // updates its text in every mode.
        bannerDebug = (TextView) parent.findViewWithTag("homeBannerDebug");
        if (Config.isTestMode()) {
            bannerDebug.setVisibility(View.VISIBLE);
        }
        logger = GameContext.getInstance().log();

        // Must come last, because configureMoPubBanner calls analytics and logger, which need
        // bannerDebug and logger assigned above.
        configureMoPubBanner();
    }

    /**
     * request a banner
     */
    public void request() {
        // MoPub already loaded once in configureMoPubBanner with autorefresh on; this logs a load
        // stage and forces another load.
        analytics("mopub", AdEvent.Stage.LOAD, "");
        Application.getAnalytics().log(Analytics.ADS_MP_Banner_Requested);
        moPubBannerView.loadAd();
    }

    /**
     * call when the banner list is no longer needed
     */
    public void destroy() {
        if (moPubBannerView != null) {
            moPubBannerView.destroy();
        }
        // Both must be set because the receiver is unregistered through the manager that
        // registered it.
        if (mReceiver != null && localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    /**
     * configure mopub banner
     * and message handlers for success and failure
     */
    private void configureMoPubBanner() {

        analytics("mopub", AdEvent.Stage.INIT, "");

        Preferences prefs = Preferences.getInstance(true);

        logger.d(TAG, "Initializing banner with " + AdConfig.getCurrentConfiguration().getMopubBannerId());

        // Test mode is handed to MoPub as its testing flag.
        moPubBannerView.setTesting(Config.isTestMode());
        moPubBannerView.setAdUnitId(AdConfig.getCurrentConfiguration().getMopubBannerId());
        // The first load is issued here, before location, autorefresh, keywords and the listeners
        // below are set.
        moPubBannerView.loadAd();
        moPubBannerView.setLocation(prefs.getLocation());
        moPubBannerView.setAutorefreshEnabled(true);

        // Keywords come from a new MoPubKeywords instance rendered to a string at configuration
        // time.
        moPubBannerView.setKeywords((new MoPubKeywords()).toString());

        moPubBannerView.setOnAdLoadedListener(new MoPubView.OnAdLoadedListener() {

            @Override
            public void OnAdLoaded(MoPubView mpv) {
                analytics("mopub", AdEvent.Stage.SHOW, "success");
                Application.getAnalytics().log(Analytics.ADS_MP_Imp_Banner_Shown);
                logger.d(TAG, "MoPub banner success");
            }
        });

        moPubBannerView.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {

            @Override
            public void OnAdFailed(MoPubView mpv) {
                analytics("mopub", AdEvent.Stage.SHOW, "failure/on_ad_failed");
                Application.getAnalytics().log(Analytics.ADS_MP_Imp_Banner_Failed);
                logger.d(TAG, "MoPub banner failure");

                // On the Amazon store a MoPub failure ends there; on other stores Mobclix is asked
                // for a fallback banner.
                if (Config.STORE != Enums.Store.AmazonMarketplace) {
                    mobclixBanner.requestFailover(); // fall back to mobclix
                    logger.d(TAG, "Failed over to Mobclix");
                }
            }
        });

        moPubBannerView.setCustomEventListener(new CustomEventListener() {

            @Override
            public void onCustomEventReceived(MoPubView moPubView, String event) {

                // Every custom event is logged as a load first, so an event name that matches none
                // of the branches leaves only this entry.
                analytics("mopub", AdEvent.Stage.LOAD, "customevent");

                // Comparing from the literal avoids a NullPointerException if event is null. The
                // adapter fields are read when the callback runs, since they are assigned further
                // down in this method.
                if ("greystripeCustomEvent".equals(event)) {
                    analytics("greystripe", AdEvent.Stage.LOAD, "request");
                    greystripeBanner.request();
                }
                else if ("applovinBannerCustomEvent".equals(event)) {
                    analytics("applovin", AdEvent.Stage.LOAD, "request");
                    appLovinBanner.request();
                }
                else if ("mobclixBannerCustomEvent".equals(event)) {
                    analytics("mobclix", AdEvent.Stage.LOAD, "request");
                    mobclixBanner.request();
                }
                else if ("wBannerCustomEvent".equals(event)) {
                    analytics("where", AdEvent.Stage.LOAD, "request");
                    whereBanner.request();
                }
            }
        });

        // Each adapter's listener follows one pattern: success shows this adapter alone and tells
        // MoPub the custom event loaded; failure hides it, tells MoPub the load failed and makes
        // the MoPub view visible again, undoing the GONE set by showCustomBanner.
        greystripeBanner = new BanGreystripe(activity, new AdEvent.Listener() {

            @Override
            public void onSuccess() {
                analytics("greystripe", AdEvent.Stage.SHOW, "success");
                Application.getAnalytics().log(Analytics.ADS_GS_Banner_Showing);

                showCustomBanner(greystripeBanner);
                moPubBannerView.customEventDidLoadAd();
            }

            @Override
            public void onFailure() {
                analytics("greystripe", AdEvent.Stage.SHOW, "failure");
                greystripeBanner.hide();
                moPubBannerView.customEventDidFailToLoadAd();
                moPubBannerView.setVisibility(View.VISIBLE);
            }

        });

        // Gives the adapter the shared parent layout, then adds it to bannerList so
        // showCustomBanner can toggle it.
        greystripeBanner.attach(parent);
        bannerList.add(greystripeBanner);

        appLovinBanner = new BanAppLovin(activity, new AdEvent.Listener() {

            @Override
            public void onSuccess() {
                analytics("applovin", AdEvent.Stage.SHOW, "success");
                Application.getAnalytics().log(Analytics.ADS_AppLovin_Banner_Showing);

                showCustomBanner(appLovinBanner);
                moPubBannerView.customEventDidLoadAd();
            }

            @Override
            public void onFailure() {
                analytics("applovin", AdEvent.Stage.SHOW, "failure");
                appLovinBanner.hide();
                moPubBannerView.customEventDidFailToLoadAd();
                moPubBannerView.setVisibility(View.VISIBLE);
            }

        });

        appLovinBanner.attach(parent);
        bannerList.add(appLovinBanner);

        // Mobclix takes two listeners; the second neither reports to MoPub on success nor on
        // failure, and its failure path also logs the buddies-failure metric and calls
        // showHouseBanner.
        mobclixBanner = new BanMobclix(activity, new AdEvent.Listener() {

            @Override
            public void onSuccess() {
                analytics("mobclix", AdEvent.Stage.SHOW, "success");
                Application.getAnalytics().log(Analytics.ADS_MOBCLIX_Banner_Showing);
                showCustomBanner(mobclixBanner);
                moPubBannerView.customEventDidLoadAd();
            }

            @Override
            public void onFailure() {
                analytics("mobclix", AdEvent.Stage.SHOW, "failure");
                mobclixBanner.hide();
                moPubBannerView.customEventDidFailToLoadAd();
                moPubBannerView.setVisibility(View.VISIBLE);
            }

        }, new AdEvent.Listener() {

            @Override
            public void onSuccess() {
                analytics("mobclix", AdEvent.Stage.SHOW, "success");
                Application.getAnalytics().log(Analytics.ADS_MOBCLIX_Banner_Showing);
                showCustomBanner(mobclixBanner);
            }

            @Override
            public void onFailure() {
                analytics("mobclix", AdEvent.Stage.SHOW, "failure");
                mobclixBanner.hide();
                moPubBannerView.setVisibility(View.VISIBLE);
                Application.getAnalytics().log(Analytics.ADS_MOBCLIX_fail_showing_buddies);
                // showHouseBanner has an empty body, so after this only the MoPub view is visible
                // in the slot.
                showHouseBanner();
            }

        });

        mobclixBanner.attach(parent);
        bannerList.add(mobclixBanner);

        whereBanner = new BanWhere(activity, new AdEvent.Listener() {

            @Override
            public void onSuccess() {
                analytics("where", AdEvent.Stage.SHOW, "success");
                Application.getAnalytics().log(Analytics.ADS_WHERE_Banner_Showing);
                showCustomBanner(whereBanner);
                moPubBannerView.customEventDidLoadAd();
            }

            @Override
            public void onFailure() {
                analytics("where", AdEvent.Stage.SHOW, "failure");
                whereBanner.hide();
                moPubBannerView.customEventDidFailToLoadAd();
                moPubBannerView.setVisibility(View.VISIBLE);
            }
        });
        whereBanner.attach(parent);
        bannerList.add(whereBanner);
    }

    /**
     * on failure; no house banner is shown
     */
    private void showHouseBanner() {
    }

    /**
     * show custom banner adapter, hiding the other adapters and the mopub view
     *
     * @param bannerToShow adapter to display banner
     */
    private void showCustomBanner(BaseBannerAdapter bannerToShow) {

        // Matches with equals, so one adapter is shown and the rest hidden; for example,
        // showCustomBanner(appLovinBanner) hides Greystripe, Mobclix and Where, shows AppLovin,
        // then hides MoPub.
        for (BaseBannerAdapter banner : bannerList) {
            if (banner.equals(bannerToShow)) {
                banner.show();
            } else {
                banner.hide();
            }
        }

        // MoPub goes GONE so it does not share the slot with the adapter; the adapter failure
        // listeners set it back to VISIBLE.
        moPubBannerView.setVisibility(View.GONE);
    }

    /**
     * log stage and display it in the debug view
     *
     * @param event 1 word describing the event
     */
    private void analytics(String provider, AdEvent.Stage stage, String event) {
        // Logging goes through the static method; a second AdEvent with the same arguments is
        // built only to get its name for the debug label.
        analyticsLog(provider, stage, event);

        AdEvent adEvent = new AdEvent("banner/" + provider, stage, event, TAG);
        // Assumes bannerDebug was found in the parent; the constructor assigns it before any
        // analytics call.
        bannerDebug.setText(adEvent.getName());
    }

    /***
     * logs a banner ad event
     * @param provider ad network
     * @param stage stage (load, show etc.)
     * @param event  more info
     */
    public static void analyticsLog(String provider, AdEvent.Stage stage, String event) {
        // Static so banner events can be logged without a manager; the provider is prefixed with
        // "banner/", e.g. "mopub" becomes "banner/mopub".
        AdEvent adEvent = new AdEvent("banner/" + provider, stage, event, TAG);
        RenviFenAnalyticsController.getInstance().log(adEvent);
    }
}
