/*
 * Told when the medrect fragment is shown or dismissed, and when remove-ads is clicked.
 */
package com.cydero.ads.interstitial.medrect;

public interface MedrectFragmentListener {
    void onRemoveAdsClicked();

    void onShown();

    void onDismissed();
}
