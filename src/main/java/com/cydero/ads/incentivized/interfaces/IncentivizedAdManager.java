/*
 * Public entry point for rewarded ads keyed by placement id: load, show, and a readiness check,
 * with load and show tied to an activity. As lifecycle callbacks, it also receives activity state
 * changes.
 */
package com.cydero.ads.incentivized.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;

public interface IncentivizedAdManager extends Application.ActivityLifecycleCallbacks {
    void loadIncentivizedAd(Activity activity, String placementId, IncentivizedLoadListener listener);

    void showIncentivizedAd(Activity activity, String placementId, IncentivizedShowListener listener);

    boolean isIncentivizedAvailable(String placementId);
}
