/*
 * Wraps a Mobclix banner view that serves two roles, a normal request and a failover request, each
 * reporting to its own listener. The failingOver flag, set by request or requestFailover just
 * before getAd, decides which listener getListener returns when a load callback fires. Failed
 * loads are also logged to analytics with a cause label derived from the Mobclix error code.
 * Attach, show and hide follow the same pattern as the other banner adapters.
 */
package com.renvifen.core.ads.banner.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;
import com.renvifen.jarcore.GameContext;

public class BanMobclix implements BaseBannerAdapter {
    private static final String TAG = BanMobclix.class.getCanonicalName();
    private AdEvent.Listener requestListener;
    private AdEvent.Listener failoverListener;
    private RelativeLayout parent;
    private MobclixMMABannerXLAdView banner;
    /**
     * Shared by both request paths and read inside the callbacks; if a new request starts before
     * the previous result arrives, that result goes to whichever listener the latest request
     * selected.
     */
    private boolean failingOver;

    public BanMobclix(Activity activity, AdEvent.Listener requestListener, AdEvent.Listener failoverListener) {
        this.requestListener = requestListener;
        this.failoverListener = failoverListener;
        banner = new MobclixMMABannerXLAdView(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        banner.setLayoutParams(layoutParams);
    }

    /**
     * Called at the start of each request rather than in the constructor, so the same listener
     * object is registered with the view again on every request.
     */
    private void attachBannerListener() {
        banner.addMobclixAdViewListener(mobclixAdViewListener);
    }

    /**
     * Example: after requestFailover sets the flag to true, a successful load calls
     * failoverListener.onSuccess; after request it calls requestListener.onSuccess.
     */
    private AdEvent.Listener getListener() {
        return failingOver ? failoverListener : requestListener;
    }

    private MobclixAdViewListener mobclixAdViewListener = new MobclixAdViewListener() {
        @Override
        public void onSuccessfulLoad(MobclixAdView ad) {
            GameContext.getInstance().log().d(TAG, "onSuccessfulLoad");
            getListener().onSuccess();
        }

        @Override
        public void onFailedLoad(MobclixAdView ad, int errorCode) {
            String cause;
            // Known codes map to fixed labels, code 0 maps to "unknown" and any other value to
            // "unknown_code"; for example, errorCode -503 produces the analytics result
            // "failure/unavailable".
            switch (errorCode) {
                case -10100:
                    cause = "suballocation_google";
                    break;
                case -999999:
                    cause = "adsize_disabled";
                    break;
                case -503:
                    cause = "unavailable";
                    break;
                case -750:
                    cause = "suballocation_admob";
                    break;
                case 0:
                    cause = "unknown";
                    break;
                default:
                    cause = "unknown_code";
            }

            // Record the failure reason reported by Mobclix
            RenviFenAnalyticsController.getInstance().log(new AdEvent("mobclix",
                    AdEvent.Stage.SHOW, "failure/" + cause, BanMobclix.class.getSimpleName()));

            GameContext.getInstance().log().d(TAG, "onFailedLoad");
            getListener().onFailure();
        }

        @Override
        public boolean onOpenAllocationLoad(MobclixAdView ad, int code) {
            return false;
        }

        @Override
        public void onCustomAdTouchThrough(MobclixAdView ad, String string) {

        }

        @Override
        public void onAdClick(MobclixAdView ad) {

        }

        @Override
        public String keywords() {
            return null;
        }

        @Override
        public String query() {
            return null;
        }
    };

    @Override
    public void attach(RelativeLayout layout) {
        // Detaches from the previous parent first, since a view can have only one parent.
        if (parent != null) {
            parent.removeView(banner);
        }
        layout.addView(banner);
        hide();
        parent = layout;
    }

    @Override
    public void show() {
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        banner.setVisibility(View.GONE);
    }

    @Override
    public void request() {
        attachBannerListener();
        // Cleared before getAd so this load's result goes to requestListener even when the
        // previous request was a failover.
        failingOver = false;
        Application.getAnalytics().log(Analytics.ADS_MOBCLIX_Banner_Requested);
        banner.getAd();
    }

    public void requestFailover() {
        attachBannerListener();
        // Set before getAd so the callback routes to failoverListener; the analytics event logged
        // is the same one a normal request logs.
        failingOver = true;
        Application.getAnalytics().log(Analytics.ADS_MOBCLIX_Banner_Requested);
        banner.getAd();
    }
}
