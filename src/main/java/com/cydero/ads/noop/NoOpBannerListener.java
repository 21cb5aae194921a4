/*
 * Implements BannerListener with empty bodies, giving a non-null listener whose loaded, placed and
 * failure callbacks have no effect.
 */
package com.cydero.ads.noop;

import com.cydero.ads.BannerListener;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpBannerListener implements BannerListener
{
    @Override
    public void onBannerLoaded()
    {

    }

    @Override
    public void onBannerPlaced(AdBanner banner)
    {

    }

    @Override
    public void onFailure(AdFailureReason reason)
    {

    }
}
