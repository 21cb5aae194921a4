/*
 * Callbacks for a banner placement request: the placed banner, its load, or a failure reason.
 */
package com.cydero.ads;

import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.manager.enums.AdFailureReason;

public interface BannerListener {
    void onBannerPlaced(AdBanner banner);

    void onBannerLoaded();

    void onFailure(AdFailureReason reason);
}
