/*
 * Rewarded-ad mediator whose provider list is filled lazily, on the first activity creation, with
 * one provider taken from the shared Providers instance.
 */
package com.cydero.ads.incentivized.mediators;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;

public class StandardMediator extends BaseMediator {

    private boolean initialized;
    private AdManagerConfig config;

    public StandardMediator(Application application, AdManagerConfig config){
        this.config = config;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The flag makes setup run once, and it runs before super, so the new provider also
        // receives this first onActivityCreated.
        if(!initialized) {
            initialized = true;
            setupProviderList(activity);
        }

        super.onActivityCreated(activity, savedInstanceState);
    }

    public void setupProviderList(Activity activity){
        add(Providers.getInstance().getMopubIncentivizedMediator(activity));
    }
}
