package com.renvifen.core.modules.promo;

import android.app.Activity;

/**
 * Told when a promo step is done, with the response key the user picked if any.
 */
public interface PromoStepCompleteHandler {
    void stepComplete(Activity activity);

    void stepComplete(Activity activity, String responseKey);
}
