/*
 * Receives callbacks from the Amazon in-app purchasing SDK for the parent activity and forwards
 * successful purchases to PurchasingService. When the SDK reports it is available, the observer
 * asks for the user id; user-id and item-data responses are only logged. Each purchase response is
 * handed to a PurchaseAsyncTask, which reads its status off the main thread. On success it starts
 * the service with the receipt's purchase token, the Amazon user id and the store ordinal. The
 * inner task reaches the activity through the shared mActivity field.
 */
package com.renvifen.core.purchasing.vendor.amazon;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.renvifen.core.purchasing.PurchasingService;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;
import com.renvifen.jarcore.GameContext;

@SuppressWarnings("deprecation")
public class PurchasingObserver extends BasePurchasingObserver {
	private static final String TAG = PurchasingObserver.class.getName();
	/**
	 * Kept so the inner task can build its intent and start the service; the same activity is also
	 * given to the SDK base class.
	 */
	private Activity mActivity;

	public PurchasingObserver(Activity parent) {
		super(parent);
		mActivity = parent;
	}

	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
				GameContext.getInstance().log().v(TAG, "onSdkAvailable received: Response -" + isSandboxMode);
				// Issued once the SDK reports availability; the answer comes back through
				// onGetUserIdResponse, which only logs it.
				PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
        GameContext.getInstance().log().v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
        GameContext.getInstance().log().v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
        GameContext.getInstance().log().v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
	}

	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		GameContext.getInstance().log().v(TAG, "onItemDataResponse recieved");
		GameContext.getInstance().log().v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		GameContext.getInstance().log().v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());


	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		GameContext.getInstance().log().v(TAG, "onPurchaseResponse received");
        // The response is processed on a background task rather than inside this callback.
        GameContext.getInstance().log().v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		(new PurchaseAsyncTask()).execute(purchaseResponse);
	}

    /**
     * Logs the receipt's item type, SKU and subscription period at verbose level.
     */
    private void printReceipt(Receipt receipt) {
        final StringBuilder sb = new StringBuilder();
        //Item Purchased
        sb.append(String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
                receipt.getItemType(),
                receipt.getSku(),
                receipt.getSubscriptionPeriod()));

        GameContext.getInstance().log().v(TAG, sb.toString());
    }

	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
		@Override
		protected Boolean doInBackground(PurchaseResponse... params) {
			// Only the first response passed to execute is read.
			PurchaseResponse purchaseResponse = params[0];
            Boolean success = false;

            // Statuses not listed here leave success false and log nothing more.
            switch (purchaseResponse.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    // Hand the receipt to the purchasing service for submission
                    Receipt receipt = purchaseResponse.getReceipt();

                    String sku =  receipt.getSku();

                    Intent sendIntent = new Intent(mActivity, PurchasingService.class);
                    sendIntent.setAction("com.renvifen.vendor.google.BillingStateEvent");
                    // The purchase token travels under the receipt-JSON key.
                    sendIntent.putExtra("com.renvifen.vendor.google.BillingReceiptJSON", receipt.getPurchaseToken());
                    sendIntent.putExtra("com.renvifen.vendor.google.BillingUserId",purchaseResponse.getUserId());
                    // The store goes as an int ordinal, the same encoding PurchaseCreateRequest
                    // sends for Enums.Store.
                    sendIntent.putExtra("com.renvifen.vendor.google.BillingStore", Enums.Store.AmazonMarketplace.ordinal());

                    mActivity.startService(sendIntent);

                    printReceipt(purchaseResponse.getReceipt());

                    success = true;
                    break;
                case INVALID_SKU:
                    GameContext.getInstance().log().v(TAG, "Invalid Sku for request " + purchaseResponse.getRequestId());
                    break;
                case FAILED:
                    GameContext.getInstance().log().v(TAG, "Failed purchase for request" + purchaseResponse.getRequestId());
                    break;
			}

			return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if(success) {

            }
        }
    }
}
