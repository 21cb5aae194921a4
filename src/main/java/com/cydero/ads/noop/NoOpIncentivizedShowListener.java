/*
 * Empty IncentivizedShowListener: the shown, rewarded, finished and failure callbacks all return
 * immediately, so a holder of this instance can invoke any of them with no effect.
 */
package com.cydero.ads.noop;

import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpIncentivizedShowListener implements IncentivizedShowListener
{
    @Override
    public void onIncentivizedShown(String placementId)
    {

    }

    @Override
    public void onIncentivizedRewarded()
    {

    }

    @Override
    public void onIncentivizedFinished(String placementId)
    {

    }

    @Override
    public void onFailure(String placementId, AdFailureReason reason)
    {

    }
}
