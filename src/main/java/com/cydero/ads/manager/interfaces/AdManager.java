/*
 * Single facade over every ad kind. It covers incentivized ads keyed by placement, interstitials,
 * banners placed into a container with refresh, retry and visibility settings, and the offer wall.
 * Each kind is loaded or shown against an activity and reported to the caller's listener. The
 * facade also exposes the keyword store and receives activity lifecycle events.
 */
package com.cydero.ads.manager.interfaces;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;
import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.utils.keywords.KeywordStore;

public interface AdManager extends Application.ActivityLifecycleCallbacks {
    void loadIncentivizedAd(Activity activity, String placement, IncentivizedLoadListener listener);

    void showIncentivizedAd(Activity activity, String placement, IncentivizedShowListener listener);

    boolean isIncentivizedAvailable(String placement);

    void loadInterstitialAd(Activity activity, InterstitialLoadListener listener);

    void showInterstitialAd(Activity activity, InterstitialShowListener listener);

    /**
     * Has the same signature shape as the banner manager's setter; the value is in milliseconds.
     */
    void setRefreshIntervalMilliseconds(long refreshInterval);

    void setRetryIntervalMilliseconds(long retryInterval);

    void setRefreshMinimumVisibilityRatio(double minimumRatio);

    /**
     * Banners go into the given container rather than being shown, so there is no separate show
     * call.
     */
    void placeBannerAd(Activity activity, FrameLayout container, BannerListener listener);

    void removeBannerAd();

    void loadOfferWall(Activity activity, OfferWallLoadListener listener);

    void showOfferWall(Activity activity, OfferWallShowListener listener);

    /**
     * Keywords set here can be rendered for MoPub through toMopubString.
     */
    KeywordStore getKeywordStore();
}
