/*
 * Follows an incentivized ad's display for a placement: shown, rewarded, finished, or failed with
 * a reason. Only the reward callback carries no placement id.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedShowListener {
    void onIncentivizedShown(String placementId);

    void onIncentivizedRewarded();

    void onIncentivizedFinished(String placementId);

    void onFailure(String placementId, AdFailureReason reason);
}
