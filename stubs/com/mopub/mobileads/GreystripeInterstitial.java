// Stand-in for MoPub's Greystripe interstitial adapter: loads a blank ad through the Greystripe stand-in.
package com.mopub.mobileads;

import android.content.Context;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;

import java.util.Map;

public class GreystripeInterstitial extends CustomEventInterstitial implements GSAdListener {
    private CustomEventInterstitialListener listener;
    private GSFullscreenAd ad;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = listener;
        // This stub ignores serverExtras and gives no id, unlike MoPub's adapter, which reads the
        // Greystripe id from them.
        ad = new GSFullscreenAd(context, null);
        ad.addListener(this);
        ad.fetch();
    }

    @Override
    protected void showInterstitial() {
        if (ad != null && ad.isAdReady()) {
            listener.onInterstitialShown();
            ad.display();
        }
    }

    @Override
    protected void onInvalidate() {
        ad = null;
    }

    public void onFetchedAd(GSAd gsAd) { listener.onInterstitialLoaded(); }

    public void onFailedToFetchAd(GSAd gsAd, GSAdErrorCode errorCode) { listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL); }

    public void onAdClickthrough(GSAd gsAd) { listener.onInterstitialClicked(); }

    public void onAdDismissal(GSAd gsAd) { listener.onInterstitialDismissed(); }
}
