package com.mopub.mobileads;

import android.view.View;

/**
 * Shows a banner from another source when the MoPub banner fails, and tells the listener the
 * outcome.
 */
public abstract class AbstractBannerFailoverManager {
    public abstract void showFailoverBannerAd(BannerFailoverListener bannerFailoverListener);

    public interface BannerFailoverListener {
        void bannerFailoverLoaded(View bannerView);

        void bannerFailoverFailed(MoPubErrorCode errorCode);
    }
}
