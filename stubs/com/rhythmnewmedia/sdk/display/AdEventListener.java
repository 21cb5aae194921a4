// Stand-in for the Rhythm NewMedia SDK: ad events; callers override the ones they need.
package com.rhythmnewmedia.sdk.display;

import com.rhythmnewmedia.sdk.NoAdReason;

public abstract class AdEventListener<T extends AdView> {
    public void onWillRequestAd(T adView) {
    }

    public void onAdReceived(T adView) {
    }

    public void onNoAdReceived(T adView, NoAdReason reason) {
    }

    public void onAdReady(T adView) {
    }

    public void onAdReady(T adView, AdStatus status) {
    }

    public void onAdClick(T adView, String url) {
    }

    public void adWillExpand(T adView) {
    }

    public void adDidExpand(T adView) {
    }

    public void adWillCollapse(T adView) {
    }

    public void adDidCollapse(T adView) {
    }

    public void willPresentLandingPageView(T adView) {
    }

    public void didPresentLandingPageView(T adView) {
    }

    public void willDismissLandingPageView(T adView) {
    }

    public void didDismissLandingPageView(T adView) {
    }
}
