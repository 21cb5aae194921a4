/*
 * Empty InterstitialShowListener: the shown, finished and failure callbacks all return
 * immediately, giving a non-null listener that ignores every display outcome.
 */
package com.cydero.ads.noop;

import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpInterstitialShowListener implements InterstitialShowListener
{
    @Override
    public void onInterstitialShown()
    {

    }

    @Override
    public void onInterstitialFinished()
    {

    }

    @Override
    public void onFailure(AdFailureReason reason)
    {

    }
}
