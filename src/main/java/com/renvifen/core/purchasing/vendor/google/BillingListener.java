package com.renvifen.core.purchasing.vendor.google;

import android.content.Intent;
import android.content.IntentSender;

/**
 * ResponseHandler calls this with Google Play billing events: whether billing is supported, the
 * purchase intent to launch, and the outcome of a purchase request.
 */
public interface BillingListener {
    /**
     * Given the results of a asking if IAB is supported, handle the
     * result.
     * 
     * @param supported true if Google Play Billing is supported.
     */
    void onBillingSupported(boolean supported);
    /**
     * Given an IntentSender to start, do so.
     * 
     * @param pendingIntentSender
     * @param intent
     * @param intentFlagsMask
     * @param intentFlagsValues
     * @param extraFlags
     * @throws SendIntentException
     */
        void startIntentSender(IntentSender pendingIntentSender, Intent intent,
                int intentFlagsMask, int intentFlagsValues, int extraFlags)
                throws IntentSender.SendIntentException;

        /**
         *
         * @param requestOk Did the request go through successfully?
         * @param requestId the id of the purchase request
         */
        void onRequestPurchaseResponse(boolean requestOk, long requestId);

}
