package com.renvifen.core.ads.interstitial;

import com.renvifen.core.ads.interstitial.adapter.BaseInterstitialAdapter;
import com.renvifen.core.ads.interstitial.adapter.IntAppLovin;
import com.renvifen.core.ads.interstitial.adapter.IntBrandBoost;
import com.renvifen.core.ads.interstitial.adapter.IntGreystripe;
import com.renvifen.core.ads.interstitial.adapter.IntMoPubFull;
import com.renvifen.core.ads.interstitial.adapter.IntRhythm;

/**
 * The interstitial networks of the old ad stack. MoPub names one through a custom event; each
 * type with an adapter keeps one adapter instance, built and initialised on first use. MobClixFull
 * and Miveto have no adapter here, so getInstance refuses them.
 */
public enum AdapterType {
    AppLovin("applovin", IntAppLovin.class),
    BrandBoost("brandboost", IntBrandBoost.class),
    Greystripe("greystripe", IntGreystripe.class),
    MoPubFull("mopubfull", IntMoPubFull.class),
    Rhythm("rhythm", IntRhythm.class),
    MobClixFull("mobclixfull", null),
    Miveto("miveto", null);

    private final String mediatorEvent;
    private final Class<? extends BaseInterstitialAdapter> adapterClass;
    private BaseInterstitialAdapter instance;

    AdapterType(String mediatorEvent, Class<? extends BaseInterstitialAdapter> adapterClass) {
        this.mediatorEvent = mediatorEvent;
        this.adapterClass = adapterClass;
    }

    public String getMediatorEvent() {
        return mediatorEvent;
    }

    /**
     * Builds and initialises every adapter that is not built yet.
     */
    public static void init() {
        for (AdapterType type : values()) {
            if (type.adapterClass != null) {
                type.adapter();
            }
        }
    }

    /**
     * The adapter for a MoPub custom event name. Throws IllegalArgumentException for an unknown
     * name, null, or a type without an adapter.
     */
    public static BaseInterstitialAdapter getInstance(String mediatorEvent) {
        for (AdapterType type : values()) {
            if (type.mediatorEvent.equals(mediatorEvent) && type.adapterClass != null) {
                return type.adapter();
            }
        }
        throw new IllegalArgumentException("No interstitial adapter for " + mediatorEvent);
    }

    private synchronized BaseInterstitialAdapter adapter() {
        if (instance == null) {
            try {
                instance = adapterClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
            instance.setAdapterType(this);
            instance.init();
        }
        return instance;
    }
}
