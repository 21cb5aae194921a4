/*
 * Defines the contract for an offer wall component that loads and shows the wall for an activity
 * and also receives Android activity lifecycle callbacks.
 */
package com.cydero.ads.offerwall.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;

public interface OfferWallManager extends Application.ActivityLifecycleCallbacks {
    void loadOfferWall(Activity activity, OfferWallLoadListener listener);

    void showOfferWall(Activity activity, OfferWallShowListener listener);
}
