/*
 * MoPub banner listener with empty bodies for load, failure, click, expand and collapse.
 * Subclasses override only the events they handle; used directly, it ignores every banner event.
 */
package com.cydero.ads.networks.mopub;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * Banner listener that ignores every event; subclasses override the ones they need.
 */
public class EmptyBannerAdListener implements MoPubView.BannerAdListener {
    @Override
    public void onBannerLoaded(MoPubView banner) {
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }
}
