/*
 * Provider-level offer wall load result: ready, or failed with a reason.
 */
package com.cydero.ads.offerwall.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface OfferWallProviderLoadListener {
    void onOfferWallReady();

    void onFailure(AdFailureReason reason);
}
