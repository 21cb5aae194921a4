/*
 * Holds one interstitial ad adapter at a time in a singleton and uses a MoPubView only as a
 * mediator that names which adapter to use. init creates the instance and, when ads are enabled,
 * calls loadAd. MoPub then calls onCustomEventReceived with a mediator event, which builds the
 * adapter through AdapterType.getInstance and starts it loading. Adapters report back through
 * adEventListener, which passes the outcome to MoPub and calls loadAd again on success. cacheAd
 * and showAd act on the current adapter; isLoaded, isAnticipated and failingOver record which
 * steps have run, and AdapterType.MobClixFull is loaded as a fallback when MoPub or an adapter
 * fails.
 */
package com.renvifen.core.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.CustomEventListener;
import com.mopub.mobileads.MoPubView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.MoPubKeywords;
import com.renvifen.core.ads.interstitial.adapter.BaseInterstitialAdapter;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.ads.controller.AdController;

import java.util.Locale;

public class InterstitialManager implements CustomEventListener {
    private static final String TAG = InterstitialManager.class.getCanonicalName();
    private static final String MANAGER = "manager";
    /**
     * The shared instance; null before the first init and replaced by each later call.
     */
    private static InterstitialManager INST = null;
    private final Activity activity;
    private Context applicationContext = null;
    private BaseActivity dialogLaunchContext;
    private final MoPubView moPubController;
    private AdLogger adLogger;
    /**
     * Set by loadAd and cleared by showAd; while it is true and no override is set, loadAd makes
     * no new MoPub request.
     */
    private boolean isLoaded = false;
    /**
     * Set by loadFailover and cleared by loadAd and the failover callbacks, so onFailoverSuccess
     * and onFailoverFailure can tell a fallback result from a mediated one.
     */
    private boolean failingOver;
    /**
     * Set when cacheAd has asked the adapter to cache and cleared by loadAd, so caching happens at
     * most once per load.
     */
    private boolean isAnticipated;
    private BaseInterstitialAdapter adapter;
    /**
     * When non-null, loadAd loads this adapter directly and MoPub is not asked.
     */
    private AdapterType mediatorOverride = null;

    private InterstitialManager(Activity activity) {
        this.activity = activity;
        this.applicationContext = activity.getApplicationContext();
        this.moPubController = new MoPubView(this.applicationContext);
        // The MoPubView is always created, but it gets its ad unit, listeners, location and
        // keywords only when ads are enabled.
        if (adsEnabled()) {
            if (Config.isTestMode()) {
                this.moPubController.setTesting(true);
            }
            this.moPubController.setAdUnitId(AdConfig.getCurrentConfiguration().getMopubControllerId());
            this.moPubController.setCustomEventListener(this);
            this.moPubController.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {
                @Override
                public void OnAdFailed(MoPubView m) {
                    Application.getAnalytics().log(Analytics.ADS_MOPUB_Failed_Final);
                    String txt = "ADS_MOPUB_Failed_Final";
                    log(txt);
                    managerAnalytics(AdEvent.Stage.UNKNOWN, "on_ad_failed/" + txt);
                    // When MoPub itself gives up, the fallback adapter is loaded instead.
                    loadFailover();
                }
            });
            this.moPubController.setLocation(Preferences.getInstance(true).getLocation());
            this.moPubController.setKeywords(new MoPubKeywords().toString());
        }
    }

    public static void init(Activity activity){
        // A second init only logs a warning; the old instance is dropped and a new one is built.
        if (INST != null)
            INST.managerAnalytics(AdEvent.Stage.UNKNOWN, "warning/interstitialmanager_init_2x");
        INST = new InterstitialManager(activity);

        if (INST.adsEnabled()) {
            // AdapterType.init runs before the first loadAd, which is where adapters are looked
            // up.
            AdapterType.init();
            INST.managerAnalytics(AdEvent.Stage.UNKNOWN, "interstitialmanager_init");
            INST.loadAd();
        }
    }

    public static InterstitialManager getInstance() {
        return INST;
    }

    /**
     * Passing null clears the override, and the event is logged as "mediators_choice".
     */
    public void overrideMediatorWith(AdapterType adapterType) {
        String name = "mediators_choice";
        if (adapterType != null)
            name = adapterType.toString();

        AdEvent adEvent = new AdEvent("manager", AdEvent.Stage.INIT, "override_mediator_with/" + name, TAG);
        RenviFenAnalyticsController.getInstance().log(adEvent);
        mediatorOverride = adapterType;
    }

    public void loadAd() {
        if (adsEnabled()) {
            failingOver = false;
            managerAnalytics(AdEvent.Stage.LOAD, "attempt");

            // The override takes priority over MoPub; MoPub is asked only when no load has
            // happened since the last show. For example, two loadAd calls with no show between
            // them: the second makes no request and only resets the flags.
            if (mediatorOverride != null) {
                setAdapterUsingMediatorEvent(mediatorOverride.getMediatorEvent());

            } else if (!isLoaded) {
                if (moPubController == null) {
                    managerAnalytics(AdEvent.Stage.LOAD, "failure/mopub_controller_null");
                    loadFailover();
                } else {
                    Application.getAnalytics().log(Analytics.ADS_MOPUB_Requested);
                    managerAnalytics(AdEvent.Stage.LOAD, "mopub/load_ad");
                    moPubController.loadAd();
                }
            }
            isLoaded = true;
            isAnticipated = false;
        }
    }

    public void cacheAd() {
        if (adsEnabled()) {
            // Caching needs an earlier load and a current adapter; isAnticipated is set only when
            // cache was actually requested.
            if (!isAnticipated) {
                managerAnalytics(AdEvent.Stage.CACHE, "attempt");
                if (isLoaded) {
                    if (adapter != null) {
                        adapter.cache();
                        isAnticipated = true;
                    }
                }
            }
        }
    }

    public void showAd() {
        if (adsEnabled()) {
            // Nothing is shown while a flow is running, and isLoaded stays as it was.
            if (!FlowManager.isFlowRunning()) {
                managerAnalytics(AdEvent.Stage.SHOW, "attempt");

                if (adapter != null) {
                    // The analytics provider name is the adapter type's mediator event string.
                    String providerParam = adapter.getAdapterType().getMediatorEvent();
                    Params p = new Params().put("provider", providerParam);
                    Application.getAnalytics().log(Analytics.ADS_MOPUB_Showing, p);
                    managerAnalytics(AdEvent.Stage.SHOW, String.format(Locale.ENGLISH, "%s/%s", "show", providerParam));
                    adapter.showInterstitial();

                } else {
                    managerAnalytics(AdEvent.Stage.SHOW, "failure/adapter_null");
                    // loadFailover assigns a fresh fallback adapter, so showInterstitial acts on
                    // it right after its load has started.
                    loadFailover();
                    adapter.showInterstitial();
                }
                // Clearing isLoaded lets the next loadAd ask MoPub again.
                isLoaded = false;
            }
        }
    }

    public Activity getActivity() { return activity; }

    /**
     * One listener shared by every adapter this manager creates.
     */
    private AdEvent.Listener adEventListener = new AdEvent.Listener() {
        @Override
        public void onSuccess() {
            managerAnalytics(AdEvent.Stage.SHOW,  "success/" + adapter);

            if (moPubController != null) {
                moPubController.customEventDidLoadAd();
            } else {
                managerAnalytics(AdEvent.Stage.SHOW, "success/mopub_controller_null/" + adapter);
            }
            // With no override and isLoaded still true from the earlier loadAd, this call only
            // resets failingOver and isAnticipated; with an override set, it loads that adapter
            // again.
            loadAd();
        }

        @Override
        public void onFailure() {
            if (moPubController != null) {
                moPubController.customEventDidFailToLoadAd();
                managerAnalytics(AdEvent.Stage.SHOW, "failure/custom_event_did_fail_to_load_ad/" + adapter);
            } else {
                managerAnalytics(AdEvent.Stage.SHOW, "failure/error_mopubcontroller_null/" + adapter);
            }
            // Dropping the adapter makes cacheAd do nothing and sends showAd down its fallback
            // path.
            adapter = null;
        }

    };

    public void customEventDidLoadAd() {
        adEventListener.onSuccess();
    }

    public void customEventDidFailToLoadAd() {
        adEventListener.onFailure();
    }


    public void showFailover() {
        // Logged only if an adapter is current, because analytics runs before loadFailover
        // replaces it.
        analytics(AdEvent.Stage.SHOW, "failing_over");
        loadFailover();
        showAd();
    }

    /**
     * Replaces whatever adapter is current with AdapterType.MobClixFull and starts it loading,
     * listening through the shared listener.
     */
    private void loadFailover() {
        managerAnalytics(AdEvent.Stage.LOAD, "failover/load_mobclix");
        failingOver = true;
        String mediatorEvent = AdapterType.MobClixFull.getMediatorEvent();
        adapter = AdapterType.getInstance(mediatorEvent);
        adapter.setAdEventListener(adEventListener);
        adapter.loadInterstitial();
    }

    public void onFailoverSuccess(AdapterType adapterType) {
        // Outside a failover, the result is treated as a normal mediated result and passed through
        // the listener; failingOver is cleared either way.
        if (!failingOver) {
            customEventDidLoadAd();
        }
        else {
            analytics(AdEvent.Stage.SHOW, "success/failover");
        }
        failingOver = false;
    }

    public void onFailoverFailure(AdapterType adapterType) {
        if (!failingOver) {
            customEventDidFailToLoadAd();
        }
        else {
            analytics(AdEvent.Stage.SHOW, "failure/failover");
        }
        // The house-ad record is made only for a MobClixFull failure, whether or not a failover
        // was in progress.
        if (adapterType == AdapterType.MobClixFull) {
            showHouseAds();
        }
        failingOver = false;
    }

    public void unsetDialogLaunchContext() {
        dialogLaunchContext = null;
    }

    public void setDialogLaunchContext(BaseActivity activity) {
        dialogLaunchContext = activity;
    }

    public BaseActivity getDialogLaunchContext() {
        return dialogLaunchContext;
    }

    /**
     * MoPub callback naming which adapter should serve the next ad.
     */
    @Override
    public void onCustomEventReceived(MoPubView moPubView, String mediatorEvent) {
        AdEvent adEvent = new AdEvent(MANAGER, AdEvent.Stage.INIT, "on_custom_event_received/" + mediatorEvent, TAG);
        RenviFenAnalyticsController.getInstance().log(adEvent);

        setAdapterUsingMediatorEvent(mediatorEvent);
    }

    public void setAdLogger(AdLogger adLogger) {
        this.adLogger = adLogger;
    }

    // Logging Stuff

    public static final int LOG_LEVEL         = 4;
    /**
     * With LOG_LEVEL at 4, every helper from level 1 to 4 passes loggable.
     */
    private void logLevel4(String log){logit(4, log);}
    private void logLevel3(String log){logit(3, log);}
    private void logLevel2(String log){logit(2, log);}
    private void logLevel1(String log){logit(1, log);}

    /**
     * True when level is at most LOG_LEVEL; for example, level 5 would be dropped.
     */
    private boolean loggable(int level){
        if (LOG_LEVEL >= level)
            return true;
        return false;
    }

    private void logit(int level, String log){
        if (loggable(level))
            GameContext.getInstance().log().d(TAG, log);
    }

    /**
     * Does nothing unless an AdLogger is set, and reports "(none)" as the adapter name when no
     * adapter is current.
     */
    private void log(String outputString) {
        if (adLogger != null) {
            String adapterName;
            if (adapter == null)
                adapterName = "(none)";
            else
                adapterName = adapter.getAdapterType().toString();
            adLogger.log(adapterName, outputString);
        }
    }

    public interface AdLogger
    {
        void log(String adapterName, String log);
    }

    /**
     * Builds a one-line snapshot of isLoaded, isAnticipated and the adapter type, only when level
     * 4 is loggable.
     */
    private void logstate() {
        if (loggable(4)) {
            StringBuilder sbLog = new StringBuilder();
            sbLog.append("isLoaded=").append(isLoaded);
            sbLog.append(" isAnticipated=").append(isAnticipated);
            if (adapter == null) {
                sbLog.append(" adapter=null");
            } else {
                sbLog.append(" adapter=").append(adapter.getAdapterType().toString());
            }
            logLevel4(sbLog.toString());
        }
    }

    /**
     * Unlike managerAnalytics, this logs nothing when no adapter is current.
     */
    protected void analytics(AdEvent.Stage stage, String detail) {
        AdapterType adapterType = null;
        if (adapter != null)
            adapterType = adapter.getAdapterType();

        if (adapter != null) {
            AdEvent adEvent = new AdEvent(adapterType, stage, detail, TAG);
            RenviFenAnalyticsController.getInstance().log(adEvent);
        }
    }

    /**
     * Tagged with "manager" rather than an adapter type, so it logs whether or not an adapter
     * exists.
     */
    protected void managerAnalytics(AdEvent.Stage stage, String detail) {
        AdEvent adEvent = new AdEvent(MANAGER, stage, detail, TAG);
        RenviFenAnalyticsController.getInstance().log(adEvent);
    }

    // Only records that house ads would have been shown
    private void showHouseAds() {
        managerAnalytics(AdEvent.Stage.SHOW, "failover/would_have_shown_house");
    }

    /**
     * An IllegalArgumentException during lookup or loading is logged as "nonexistent" and reported
     * as a failed load, which also clears the adapter; a null event is logged as "(null)".
     */
    private void setAdapterUsingMediatorEvent(String mediatorEvent) {
        try {
            AdEvent adEvent = new AdEvent(MANAGER, AdEvent.Stage.INIT, "setAdapterUsingMediatorEvent/" + (mediatorEvent == null ? "(null)" : mediatorEvent), TAG);
            RenviFenAnalyticsController.getInstance().log(adEvent);

            adapter = AdapterType.getInstance(mediatorEvent);
            adapter.setAdEventListener(adEventListener);
            adapter.loadInterstitial();
        } catch (IllegalArgumentException e) {
            AdEvent adEvent = new AdEvent(MANAGER, AdEvent.Stage.INIT, "setAdapterUsingMediatorEvent/nonexistent/" + (mediatorEvent == null ? "(null)" : mediatorEvent), TAG);
            RenviFenAnalyticsController.getInstance().log(adEvent);
            customEventDidFailToLoadAd();
        }
    }

    /**
     * Reads the enabled state from AdController on every call rather than caching it.
     */
    private boolean adsEnabled() {
        return AdController.adsEnabled();
    }
}
