// Stand-in for Amazon Mobile Ads: events of an ad layout.
package com.amazon.device.ads;

public interface AdListener {
    void onAdLoaded(AdLayout adLayout, AdProperties adProperties);

    void onAdFailedToLoad(AdLayout adLayout, AdError adError);

    void onAdExpanded(AdLayout adLayout);

    void onAdCollapsed(AdLayout adLayout);
}
