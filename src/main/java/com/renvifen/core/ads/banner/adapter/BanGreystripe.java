/*
 * Wraps a Greystripe mobile banner view behind the banner adapter interface. The placement id is
 * chosen once in the constructor from the current ad configuration, depending on whether the build
 * targets Kindle. The view then follows the same cycle as the sibling adapters: attach adds it to
 * a layout hidden, request triggers a refresh, and the fetch callbacks become onSuccess or
 * onFailure on the supplied listener.
 */
package com.renvifen.core.ads.banner.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.jarcore.GameContext;

public class BanGreystripe implements BaseBannerAdapter {
    private static final String TAG = BanGreystripe.class.getCanonicalName();
    GSMobileBannerAdView gsMobileBannerAdView;
    AdEvent.Listener eventListener;
    RelativeLayout parent;

    public BanGreystripe(Activity activity, AdEvent.Listener eventListener) {
        this.eventListener = eventListener;
        // Both ids come from the same configuration object; nothing here changes the id after
        // construction, so a different placement needs a new adapter.
        if (Config.isKindle()) {
            gsMobileBannerAdView = new GSMobileBannerAdView(activity, AdConfig.getCurrentConfiguration().getGreystripeKindleId());
        } else {
            gsMobileBannerAdView = new GSMobileBannerAdView(activity, AdConfig.getCurrentConfiguration().getGreystripeId());
        }
        gsMobileBannerAdView.addListener(greystripeListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        gsMobileBannerAdView.setLayoutParams(layoutParams);
    }

    /**
     * Created in a field initializer, which runs before the constructor body, so it is non-null
     * when addListener is called.
     */
    private GSAdListener greystripeListener = new GSAdListener() {
        @Override
        public void onFailedToFetchAd(GSAd gsAd, GSAdErrorCode gsAdErrorCode) {
            GameContext.getInstance().log().d(TAG, "onFailedToFetchAd");
            eventListener.onFailure();
        }

        @Override
        public void onFetchedAd(GSAd gsAd) {
            GameContext.getInstance().log().d(TAG, "onFetchedAd");
            eventListener.onSuccess();
        }

        // Dismissal and clickthrough are ignored; only fetch results reach the event listener.
        @Override
        public void onAdDismissal(GSAd gsAd) {
        }

        @Override
        public void onAdClickthrough(GSAd gsAd) {

        }
    };

    @Override
    public void attach(RelativeLayout layout) {
        // Detaches from the previous parent first because a view can belong to only one parent at
        // a time.
        if (parent != null) {
            parent.removeView(gsMobileBannerAdView);
        }
        layout.addView(gsMobileBannerAdView);
        hide();
        parent = layout;
    }

    @Override
    public void show() {
        gsMobileBannerAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        gsMobileBannerAdView.setVisibility(View.GONE);
    }

    @Override
    public void request() {
        Application.getAnalytics().log(Analytics.ADS_GS_Banner_Requested);
        // Each request refreshes the existing view instead of creating a new one, so the listener
        // added in the constructor receives every result.
        gsMobileBannerAdView.refresh();
    }
}
