/*
 * Reports, per placement id, that an incentivized ad became ready or why loading failed.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedLoadListener {
    void onIncentivizedReady(String placementId);

    void onFailure(String placementId, AdFailureReason reason);
}
