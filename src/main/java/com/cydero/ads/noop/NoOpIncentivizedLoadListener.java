/*
 * Empty IncentivizedLoadListener that discards ready and failure notifications for any placement
 * ID, usable as a non-null load listener.
 */
package com.cydero.ads.noop;

import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpIncentivizedLoadListener implements IncentivizedLoadListener
{
    @Override
    public void onIncentivizedReady(String placementId)
    {

    }

    @Override
    public void onFailure(String placementId, AdFailureReason reason)
    {

    }
}
