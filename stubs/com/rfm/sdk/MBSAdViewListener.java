// Stand-in for the RFM (Rubicon) SDK: events of an ad view.
package com.rfm.sdk;

public interface MBSAdViewListener {
    void onAdRequested(MBSAdView adView, String requestUrl, boolean success);

    void onAdReceived(MBSAdView adView);

    void onAdFailed(MBSAdView adView);

    void onAdStateChangeEvent(MBSAdView adView, MBSAdViewEvent event);

    enum MBSAdViewEvent {
    }
}
