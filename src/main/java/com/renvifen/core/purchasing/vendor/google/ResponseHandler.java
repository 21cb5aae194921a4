/*
 * Routes billing results to a single statically registered BillingListener. Purchase and buy-page
 * results launch the returned PendingIntent's sender through that listener, and a purchase result
 * also reports its outcome. Billing-supported results are passed straight on. Every other callback
 * only logs, and a call made while no listener is registered does at most some logging.
 */
package com.renvifen.core.purchasing.vendor.google;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.renvifen.core.purchasing.IAP;
import com.renvifen.jarcore.GameContext;

/**
 * Receives notifications from the {@link BillingService} and fires
 * events to the registered handler.
 */
public class ResponseHandler {
	private static final String TAG = ResponseHandler.class.getName();
	/**
	 * Shared by all callers; registering again replaces the previous listener, and registering
	 * null turns forwarding off.
	 */
	private static BillingListener handler;

	public static void registerHandler(BillingListener mHandler) {
		handler = mHandler;
	}

	public static void checkBillingSupportedResponse(boolean supported) {
		if (handler != null) {
			handler.onBillingSupported(supported);
		}
	}

    public static void requestPurchaseResponse(boolean requestOk, PendingIntent purchaseIntent, long requestId) {
        // Launch the intent and notify the handler
        if (handler != null) {
            IntentSender is = purchaseIntent.getIntentSender();
            // A failed launch is logged and swallowed, so onRequestPurchaseResponse still runs
            // below with the original requestOk.
            try {
                handler.startIntentSender(is, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "Caught exception sending intent", e);
            }
            handler.onRequestPurchaseResponse(requestOk, requestId);
        }
    }

	public static void getPurchaseRequestedResponse(boolean requestOk) {
        GameContext.getInstance().log().d(TAG, "getPurchaseRequestedResponse");
	}

	public static void responseCodeReceived(BillingService service, BillingService.RequestPurchase request,
        IAP.ResponseCode responseCode) {
        GameContext.getInstance().log().d(TAG, "responseCodeReceived");
    }

	/**
	 * Same launch as requestPurchaseResponse but without a follow-up notification; the Intent
	 * argument is not used.
	 */
	public static void buyPageIntentResponse(PendingIntent purchaseIntent, Intent intent) {
		GameContext.getInstance().log().d(TAG, "buyPageIntentResponse");

        // Launch the intent
        if (handler != null) {
            IntentSender is = purchaseIntent.getIntentSender();
            try {
                handler.startIntentSender(is, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "Caught exception sending intent", e);
            }
        }
	}

	public static void responseCodeReceived(BillingService service, BillingService.RestoreTransactions request,
			IAP.ResponseCode responseCode) {
		Log.d(TAG, "responseCodeReceived");
	}
}
