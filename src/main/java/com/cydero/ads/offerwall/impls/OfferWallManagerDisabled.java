package com.cydero.ads.offerwall.impls;

import android.app.Activity;

import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.offerwall.interfaces.OfferWallManager;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

/**
 * Used when the config turns the offer wall off: every load and show fails at once.
 */
public class OfferWallManagerDisabled extends EmptyActivityLifecycleCallbacks implements OfferWallManager {
    @Override
    public void loadOfferWall(Activity activity, OfferWallLoadListener listener) {
        listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
    }

    @Override
    public void showOfferWall(Activity activity, OfferWallShowListener listener) {
        listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
    }
}
