// Stand-in for MoPub's InMobi interstitial adapter: loads a blank ad through the InMobi stand-in.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

import java.util.Map;

public class InMobiInterstitial extends CustomEventInterstitial implements IMAdInterstitialListener {
    private CustomEventInterstitialListener listener;
    private IMAdInterstitial ad;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = listener;
        if (!(context instanceof Activity)) {
            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        // This stub ignores serverExtras and sets no app id, unlike MoPub's adapter, which reads
        // it from them.
        ad = new IMAdInterstitial((Activity) context, null);
        ad.setIMAdInterstitialListener(this);
        ad.loadNewAd(new IMAdRequest());
    }

    @Override
    protected void showInterstitial() {
        if (ad != null) ad.show();
    }

    @Override
    protected void onInvalidate() {
        ad = null;
    }

    public void onAdRequestLoaded(IMAdInterstitial adInterstitial) { listener.onInterstitialLoaded(); }

    public void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode) { listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL); }

    public void onShowAdScreen(IMAdInterstitial adInterstitial) { listener.onInterstitialShown(); }

    public void onDismissAdScreen(IMAdInterstitial adInterstitial) { listener.onInterstitialDismissed(); }

    public void onLeaveApplication(IMAdInterstitial adInterstitial) { listener.onLeaveApplication(); }
}
