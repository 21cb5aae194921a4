/*
 * Wraps the AppLovin SDK banner view behind the shared banner adapter interface. The constructor
 * builds a single view per adapter, sets hashed email targeting data and bottom-centered layout
 * parameters. attach moves that same view into a host layout and leaves it hidden, and request
 * asks it to load the next ad. The SDK load listener then reports each result to the supplied
 * AdEvent listener as success or failure, and making the banner visible afterwards is left to the
 * caller through show.
 */
package com.renvifen.core.ads.banner.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinTargetingData;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.util.Preferences;
import com.cydero.utils.io.StringUtils;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.jarcore.GameContext;

public class BanAppLovin implements BaseBannerAdapter {
    private static final String TAG = BanAppLovin.class.getCanonicalName();
    private AdEvent.Listener eventListener;
    private AppLovinAdView banner;
    private AppLovinSdk sdk;
    private RelativeLayout parent;

    public BanAppLovin(Activity activity, AdEvent.Listener eventListener) {
        this.eventListener = eventListener;
        sdk = AppLovinSdk.getInstance(activity);
        AppLovinTargetingData data = sdk.getTargetingData();
        String email = Preferences.getInstance().getEmail();
        // The stored email goes through StringUtils.sha1 before it reaches the SDK's targeting
        // data, so only the hash is handed over here.
        data.setHashedEmail(StringUtils.sha1(email));
        banner = new AppLovinAdView(sdk, AppLovinAdSize.BANNER, activity);
        banner.setAdLoadListener(lovinAdLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        banner.setLayoutParams(layoutParams);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it with the view.
     */
    private AppLovinAdLoadListener lovinAdLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            GameContext.getInstance().log().d(TAG, "adReceived");
            eventListener.onSuccess();
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            GameContext.getInstance().log().d(TAG, "failedToReceiveAd");
            eventListener.onFailure();
        }
    };

    @Override
    public void attach(RelativeLayout layout) {
        // A view can belong to only one parent, so it is detached from the previous layout first;
        // otherwise addView would throw IllegalStateException on reattach.
        if (parent != null) {
            parent.removeView(banner);
        }
        layout.addView(banner);
        // Hidden right after attaching, so the banner stays invisible until the caller calls show.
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
        Application.getAnalytics().log(Analytics.ADS_AppLovin_Banner_Requested);
        banner.loadNextAd();
    }
}
