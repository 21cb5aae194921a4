/*
 * Incentivized manager for when these ads are off. Loads and shows fail at once with
 * SYSTEM_UNINITIALIZED and pass the placement id back, and no placement is ever reported
 * available. The empty lifecycle base supplies the activity callbacks.
 */
package com.cydero.ads.incentivized.impls;

import android.app.Activity;

import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

/**
 * Used when the config turns incentivized ads off: nothing is ever available.
 */
public class IncentivizedAdManagerDisabled extends EmptyActivityLifecycleCallbacks implements IncentivizedAdManager {
    @Override
    public void loadIncentivizedAd(Activity activity, String placementId, IncentivizedLoadListener listener) {
        // The listener is called synchronously with no null check, so it must not be null.
        listener.onFailure(placementId, AdFailureReason.SYSTEM_UNINITIALIZED);
    }

    @Override
    public void showIncentivizedAd(Activity activity, String placementId, IncentivizedShowListener listener) {
        // Shows fail the same way as loads, since nothing can ever have been loaded.
        listener.onFailure(placementId, AdFailureReason.SYSTEM_UNINITIALIZED);
    }

    @Override
    public boolean isIncentivizedAvailable(String placementId) {
        // Returns false for every placement id, including null.
        return false;
    }
}
