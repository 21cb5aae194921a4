// Stand-in for the Rhythm NewMedia SDK: pinning and dismissal requests of an ad.
package com.rhythmnewmedia.sdk.display;

public interface AdControlListener {
    void onAdPinned(RhythmDisplayAdView adView);

    void onAdUnpinned(RhythmDisplayAdView adView);

    void onAdDidRequestDismissal(RhythmDisplayAdView adView);
}
