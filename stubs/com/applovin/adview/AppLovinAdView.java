// Stand-in for the AppLovin SDK's banner view: shows the blank ad the ad service gives.
package com.applovin.adview;

import android.app.Activity;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/**
 * Unlike the real view, this is a plain View that draws nothing; the received ad is kept only for
 * click reports.
 */
public class AppLovinAdView extends View {
    private final AppLovinSdk sdk;
    private final AppLovinAdSize size;
    private boolean autoDestroy = true;
    private boolean destroyed;
    private AppLovinAd ad;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Activity activity) {
        super(activity);
        this.sdk = sdk;
        this.size = size;
    }

    public void setAutoDestroy(boolean autoDestroy) {
        this.autoDestroy = autoDestroy;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void loadNextAd() {
        sdk.getAdService().loadNextAd(size, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                if (!destroyed) {
                    ad = received;
                    if (loadListener != null) {
                        loadListener.adReceived(received);
                    }
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (!destroyed && loadListener != null) {
                    loadListener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        // A click on the view itself counts as an ad click once an ad has arrived, unlike the real
        // view, whose clicks come from the rendered ad.
        if (ad != null && clickListener != null) {
            clickListener.adClicked(ad);
        }
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoDestroy) {
            destroy();
        }
    }

    public void destroy() {
        destroyed = true;
        ad = null;
    }
}
