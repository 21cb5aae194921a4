/*
 * An offer wall source: it loads and shows against an activity with provider listeners, reports
 * its network, and receives activity lifecycle events.
 */
package com.cydero.ads.offerwall.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.utils.logging.enums.AdNetwork;

public interface OfferWallMediator extends Application.ActivityLifecycleCallbacks {
    void loadOfferWall(Activity activity, OfferWallProviderLoadListener listener);

    void showOfferWall(Activity activity, OfferWallProviderShowListener listener);

    AdNetwork network();
}
