/*
 * Receives a provider's banner events: the created view with its handle, load success, load
 * failure with the failed banner and reason, and clicks.
 */
package com.cydero.ads.banner.interfaces;

import android.view.View;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface BannerProviderListener {
    void onBannerCreated(View view, AdBanner createdAd);

    void onBannerAdLoaded();

    void onBannerLoadFailed(AdBanner adBanner, AdFailureReason adFailureReason);

    void onBannerClicked();
}
