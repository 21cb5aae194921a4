// Stand-in for MoPub's Millennial interstitial adapter: loads a blank ad through the Millennial stand-in.
package com.mopub.mobileads;

import android.content.Context;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.RequestListener;

import java.util.Map;

public class MillennialInterstitial extends CustomEventInterstitial implements RequestListener {
    private CustomEventInterstitialListener listener;
    private MMInterstitial ad;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = listener;
        // This stub ignores serverExtras and sets no apid, unlike MoPub's adapter, which reads the
        // ad unit id from them.
        ad = new MMInterstitial(context);
        ad.setListener(this);
        ad.fetch();
    }

    @Override
    protected void showInterstitial() {
        if (ad != null && ad.isAdAvailable()) ad.display();
    }

    @Override
    protected void onInvalidate() {
        ad = null;
    }

    public void MMAdOverlayLaunched(MMAd mmAd) { listener.onInterstitialShown(); }

    public void MMAdOverlayClosed(MMAd mmAd) { listener.onInterstitialDismissed(); }

    public void MMAdRequestIsCaching(MMAd mmAd) { }

    public void onSingleTap(MMAd mmAd) { listener.onInterstitialClicked(); }

    public void requestCompleted(MMAd mmAd) { listener.onInterstitialLoaded(); }

    public void requestFailed(MMAd mmAd, MMException exception) { listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL); }
}
