// Stand-in for the Greystripe SDK: events of an ad.
package com.greystripe.sdk;

public interface GSAdListener {
    void onFetchedAd(GSAd ad);

    void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode);

    void onAdClickthrough(GSAd ad);

    void onAdDismissal(GSAd ad);
}
