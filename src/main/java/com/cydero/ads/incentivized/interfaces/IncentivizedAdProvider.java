/*
 * One network's incentivized ads, keyed by zone id. Load and show report through provider
 * listeners, and readiness is queried per zone. A registered invalidation listener is handed this
 * provider. The provider also names its network and receives activity lifecycle events.
 */
package com.cydero.ads.incentivized.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.utils.logging.enums.AdNetwork;

public interface IncentivizedAdProvider extends Application.ActivityLifecycleCallbacks {
    void loadIncentivized(Activity activity, String zoneID, IncentivizedProviderLoadListener listener);

    void showIncentivized(Activity activity, String zoneID, IncentivizedProviderShowListener listener);

    boolean isIncentivizedReady(String zoneID);

    void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener listener);

    void invalidateIncentivized();

    AdNetwork network();
}
