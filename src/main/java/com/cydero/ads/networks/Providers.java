/*
 * Keeps one process-wide registry that builds each ad network provider lazily and then hands back
 * the same object on later calls. The instance is created by init, either from explicit arguments
 * or from the values held by Ads, and getInstance falls back to that default init when nothing has
 * run yet. Each getter reads its settings from the AdManagerConfig's network config on first use.
 * getAllProviders forces all four providers into existence, and getIncentivizedByName maps a
 * network name to its rewarded-video provider.
 */
package com.cydero.ads.networks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import com.cydero.ads.Ads;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.mopub.MopubIncentivizedMediator;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.networks.mopub.MopubMedrectProvider;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;
import com.cydero.ads.utils.keywords.KeywordStore;

import java.util.ArrayList;
import java.util.List;

public class Providers {
    protected Application application;
    protected AdManagerConfig config;
    protected KeywordStore keywordStore;

    private MopubMediator mopubMediator;
    private MopubMedrectProvider mopubMedrect;
    private TapjoyProvider tapjoy;
    private MopubIncentivizedMediator mopubIncentivizedMediator;

    /**
     * Set only by the first init call; the constructor is protected, so this field is the usual
     * way to reach a Providers.
     */
    private static Providers instance;

    protected Providers(Application application, AdManagerConfig config, KeywordStore keywordStore) {
        this.application = application;
        this.config = config;
        this.keywordStore = keywordStore;
    }

    public static void init() {
        init(Ads.getApplication(), Ads.getConfig(), Ads.getKeywordStore());
    }

    /**
     * Once an instance exists, later calls keep the first application, config and keyword store
     * and ignore the new arguments.
     */
    public static void init(Application application, AdManagerConfig config, KeywordStore keywordStore) {
        if (instance == null) {
            instance = new Providers(application, config, keywordStore);
        }
    }

    /**
     * If nothing has called init yet, this pulls the application, config and keyword store from
     * Ads, so Ads must already hold them at that point.
     */
    public static Providers getInstance() {
        if (instance == null) {
            init();
        }

        return instance;
    }

    public NetworkConfig networkConfig() {
        return this.config.getNetworkConfig();
    }

    /**
     * Built on first call from the MoPub part of the network config; later changes to that config
     * do not reach an existing mediator.
     */
    public MopubMediator getMopubMediator() {
        if (!isMopubMediatorInitialized()) {
            this.mopubMediator = new MopubMediator(this.networkConfig().getMopubConfig(), this.keywordStore);
        }
        return this.mopubMediator;
    }

    public MopubMedrectProvider getMopubMedrect() {
        if (!isMopubMedrectInitialized()) {
            this.mopubMedrect = new MopubMedrectProvider(config.getMedrectConfig(), networkConfig().getMopubConfig());
        }
        return this.mopubMedrect;
    }

    /**
     * The context is used only when the provider is first built; later calls return that same
     * provider and ignore the context passed in.
     */
    public TapjoyProvider getTapjoy(Context scopeActivity) {
        if (!isTapjoyInitialized()) {
            this.tapjoy = new TapjoyProvider(scopeActivity, this.networkConfig().getTapjoyConfig(), this.keywordStore);
        }

        return tapjoy;
    }

    /**
     * As with getTapjoy, only the activity from the first call reaches the constructor, which also
     * sets up MoPub rewarded video with that activity.
     */
    public MopubIncentivizedMediator getMopubIncentivizedMediator(Activity activity) {
        if (!ismopubIncentivizedMediatorInitialized()) {
            this.mopubIncentivizedMediator = new MopubIncentivizedMediator(activity, this.keywordStore);
        }

        return mopubIncentivizedMediator;
    }

    public boolean isMopubMediatorInitialized() {
        return this.mopubMediator != null;
    }

    public boolean isMopubMedrectInitialized() {
        return this.mopubMedrect != null;
    }

    public boolean isTapjoyInitialized() {
        return this.tapjoy != null;
    }

    private boolean ismopubIncentivizedMediatorInitialized() {
        return this.mopubIncentivizedMediator != null;
    }

    @Nullable
    public IncentivizedAdProvider getIncentivizedByName(Activity activity, String name) {
        // The name is lower-cased before matching, so "MoPub" and "mopub" both resolve to the
        // MoPub mediator; any other name yields null, and a null name throws NullPointerException.
        switch (name.toLowerCase()) {
            case MopubIncentivizedMediator.NAME:
                return getMopubIncentivizedMediator(activity);
            default:
        }

        return null;
    }

    /**
     * Creates all four providers as a side effect if they do not exist yet, which includes setting
     * up MoPub rewarded video with this activity.
     */
    public static List<Object> getAllProviders(Activity activity) {
        List<Object> providerList = new ArrayList<>();
        Providers providers = Providers.getInstance();

        providerList.add(providers.getMopubMediator());
        providerList.add(providers.getMopubMedrect());

        providerList.add(providers.getTapjoy(activity));

        providerList.add(providers.getMopubIncentivizedMediator(activity));

        return providerList;
    }
}
