/*
 * Follows the offer wall's display: shown, finished, or failed with a reason.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface OfferWallShowListener {
    void onOfferWallShown();

    void onOfferWallFinished();

    void onFailure(AdFailureReason reason);
}
