// Stand-in for the Mobclix SDK: events and targeting of an ad view.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
    void onSuccessfulLoad(MobclixAdView adView);

    void onFailedLoad(MobclixAdView adView, int errorCode);

    void onAdClick(MobclixAdView adView);

    boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);

    void onCustomAdTouchThrough(MobclixAdView adView, String string);

    String keywords();

    String query();
}
