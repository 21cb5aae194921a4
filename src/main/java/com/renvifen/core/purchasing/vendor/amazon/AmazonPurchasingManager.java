/*
 * Connects the Amazon purchasing service to the shared purchasing manager. initialize registers an
 * observer with the service, keeps the listener and reports readiness, and onPurchase starts a
 * purchase by product id. When Amazon answers a purchase, the observer hands the response to a
 * background task. That task submits a successful receipt to the manager, logs failures, and
 * records a buy-failure analytics event for any non-successful status. onPurchaseCredited passes
 * the credited commodities on to the listener.
 */
package com.renvifen.core.purchasing.vendor.amazon;

import android.app.Activity;
import android.os.AsyncTask;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.analytics.Analytics;

import java.util.List;

import timber.log.Timber;

public class AmazonPurchasingManager extends GenericPurchasingManager {

    /**
     * Set in initialize; onPurchaseCredited calls it without a null check, so initialize must run
     * before any purchase is credited.
     */
    private GenericPurchasingListener listener;

    @Override
    public void initialize(final Activity activity, OnActivityResultObservable onActivityResultObservable, GenericPurchasingListener listener) {
        // Creating the observer also requests the Amazon user data, because its constructor calls
        // getUserData.
        PurchasingService.registerListener(activity, new PurchasingObserver(this));

        this.listener = listener;

        // Readiness is reported right after registration, without waiting for any Amazon callback.
        if (onInitializedListener != null)
            onInitializedListener.onInitialized(this);
    }

    @Override
    protected void onPurchase(String productId) {
        PurchasingService.purchase(productId);
    }

    @Override
    protected void onPurchaseCredited(String productId, List<StoreCommodity> commodities) {
        listener.onSuccess(commodities);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void restorePurchases() {

    }

    /**
     * Receives the Amazon service callbacks. Only purchase responses are acted on; product data,
     * purchase updates and user data responses are ignored.
     */
    public class PurchasingObserver implements PurchasingListener {
        private AmazonPurchasingManager manager;

        /**
         * Constructor for the PurchasingObserver
         * @param listener Manager that receipts of successful purchases are submitted to.
         */
        public PurchasingObserver(AmazonPurchasingManager listener) {
            manager = listener;

            // request user data (async)
            PurchasingService.getUserData();
        }

        @Override
        public void onProductDataResponse(final ProductDataResponse response) {}

        @Override
        public void onPurchaseResponse(final PurchaseResponse response) {
            // Each purchase response gets its own task, so receipt submission runs off the thread
            // that delivered the callback.
            new PurchaseAsyncTask().execute(response);
        }

        /**
         * On getPurchaseUpdates callback
         * @param purchaseUpdateReponse    Response object containing the user's past purchases.
         */
        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdateReponse) {}

        /**
         * On UserData callback
         * @param userDataResponse    Response object containing the user's Amazon data.
         */
        @Override
        public void onUserDataResponse(final UserDataResponse userDataResponse) {}

        /**
         * Uses verbose log to print receipts
         * @param receipt   Receipt to print
         */
        private void printReceipt(final Receipt receipt) {
            // Logs only at verbose level, and only after a successful receipt has been submitted.
            Timber.v("Receipt: ProductType: %s Sku: %s PurchaseDate: %s", receipt.getProductType(), receipt.getSku(), receipt.getPurchaseDate());
        }

        private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, PurchaseResponse.RequestStatus> {
            @Override
            protected PurchaseResponse.RequestStatus doInBackground(PurchaseResponse... responses) {
                // Only the first element is read; onPurchaseResponse always passes exactly one
                // response.
                PurchaseResponse response = responses[0];

                switch (response.getRequestStatus()) {
                    case SUCCESSFUL:
                        final Receipt receipt = response.getReceipt();
                        final String sku = receipt.getSku();
                        // Passes the receipt id and the Amazon user id as store user id, with no
                        // signature.
                        manager.submitReceipt(Enums.Store.AmazonMarketplace, receipt.getReceiptId(), null, response.getUserData().getUserId());
                        printReceipt(response.getReceipt());
                        break;
                    case FAILED:
                        Timber.v("Failed purchase for request %s", response.getRequestId());
                        break;
                    case INVALID_SKU:
                        // INVALID_SKU falls through into default, which does nothing more, so only
                        // this log line runs.
                        Timber.v("Invalid Sku for request %s", response.getRequestId());
                    default:
                        break;
                }
                // The status goes to onPostExecute on the UI thread. For example, FAILED or
                // INVALID_SKU leads to a PURCH_buy_fail event, while SUCCESSFUL logs nothing
                // there.
                return response.getRequestStatus();
            }

            @Override
            protected void onPostExecute(PurchaseResponse.RequestStatus requestStatus) {
                super.onPostExecute(requestStatus);

                if(requestStatus != PurchaseResponse.RequestStatus.SUCCESSFUL) {
                    Application.getAnalytics().log(Analytics.PURCH_buy_fail);
                }
            }
        }
    }
}
