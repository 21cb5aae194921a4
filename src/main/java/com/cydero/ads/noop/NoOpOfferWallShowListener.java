/*
 * Empty OfferWallShowListener: the shown, finished and failure callbacks each return immediately,
 * giving a non-null listener that ignores every offer wall display outcome.
 */
package com.cydero.ads.noop;

import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpOfferWallShowListener implements OfferWallShowListener
{
    @Override
    public void onOfferWallShown()
    {

    }

    @Override
    public void onOfferWallFinished()
    {

    }

    @Override
    public void onFailure(AdFailureReason reason)
    {

    }
}
