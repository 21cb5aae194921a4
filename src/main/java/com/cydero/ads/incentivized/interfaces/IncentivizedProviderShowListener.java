/*
 * Callbacks through which a rewarded-ad provider reports a zone's ad as shown, clicked, finished,
 * rewarded or failed, or asks for ads to be removed.
 */
package com.cydero.ads.incentivized.interfaces;

import android.content.Context;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedProviderShowListener {
    void onIncentivizedAdShown(String zoneID);

    void onIncentivizedAdClicked();

    void onIncentivizedAdFinished(String zoneID);

    void onIncentivizedRewarded(String zoneID, int amount);

    void onRemoveAds(Context context);

    void onFailure(String zoneID, AdFailureReason reason);
}
