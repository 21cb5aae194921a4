package com.cydero.ads.banner.mediators;

import android.app.Application;

import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;

/**
 * Banners come from MoPub only; MoPub does its own network mediation.
 */
public class StandardMediator extends BaseMediator {
    public StandardMediator(Application application, AdManagerConfig config) {
        providers.add(Providers.getInstance().getMopubMediator());
    }
}
