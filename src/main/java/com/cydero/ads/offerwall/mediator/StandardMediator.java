/*
 * Fills BaseMediator's provider list the first time an activity is created, then passes the
 * callback on. Until that happens the list is empty, so a load fails with NO_FILL.
 */
package com.cydero.ads.offerwall.mediator;

import android.app.Activity;
import android.os.Bundle;

import com.cydero.ads.networks.Providers;
import com.cydero.ads.utils.logging.enums.AdNetwork;

public class StandardMediator extends BaseMediator {

    private boolean initialized = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The flag makes sure the provider is added only once, even when several activities are
        // created. Adding it before the super call means the new provider also receives this first
        // onActivityCreated.
        if (!initialized) {
            initialized = true;
            providers.add(Providers.getInstance().getTapjoy(activity));
        }
        super.onActivityCreated(activity, bundle);
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.None;
    }

}
