/*
 * Credits a store purchase by sending its billing receipt to the server. An intent with the
 * billing action supplies the receipt, signature and store user id as extras; Google Checkout
 * receipts are first checked for empty or canceled orders. Config.API_VERSION then selects the v2
 * or v3 create-purchase request, which runs asynchronously with its matching listener. On success
 * the listener writes the credited line items into the InventoryManager singleton and notifies it.
 * Every failure path shows a toast and signals an inventory error, and a cancel signals an
 * inventory cancel.
 */
package com.renvifen.core.purchasing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v2.PurchaseCreateRequest;
import com.renvifen.core.purchasing.api.v2.PurchaseCreateResponse;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateRequest;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that processes a billing receipt and sends it to the server
 * to credit the purchase.
 */
public class PurchasingService extends Service {

    private static final String TAG = PurchasingService.class.getCanonicalName();
    private static  int GOOGLE_RESULT_OK;
    /**
     * Value of purchaseState that marks an order in the parsed receipt as canceled.
     */
    private static int GOOGLE_CANCELED;

    static {
        GOOGLE_RESULT_OK = 0;
        GOOGLE_CANCELED = 1;
    }

    /**
     * Credit the purchase to the user's inventory and broadcast
     * a balance update event to anyone who is listening.
     */
    private TypedAsyncHttpResponseHandler<PurchaseCreateResponse> purchaseListener =
            new TypedAsyncHttpResponseHandler<PurchaseCreateResponse>(
                    new TypeToken<APIResponse<PurchaseCreateResponse>>(){})
    {

        @Override
        public void onFailure(APIResponse<PurchaseCreateResponse> content) {
            PurchasingService.this.onError(R.string.purchasing_error_crediting);
        }

        @Override
        public void onSuccess(APIResponse<PurchaseCreateResponse> content) {
            PurchaseCreateResponse response = content.getData();

            InventoryManager inventoryManager = InventoryManager.getInstance();
            InventoryLineItem inventoryLineItem = response.toCommodity();

            // The bonus rolls credited are logged as both quantity and value. The single returned
            // line item is then stored, and listeners are notified once.
            Params params  = new Params();
            params.put("quantity",response.getBonusRollsCredited()).put("value",response.getBonusRollsCredited()).put("item", inventoryLineItem.getCommodityName());
            Application.getAnalytics().log(Analytics.PURCH_buy_success,params);

            inventoryManager.setCommodity(inventoryLineItem);
            inventoryManager.notifyInventoryChanged();
        }
    };

    /**
     * Handles the v3 response, which can carry several purchases and several inventory lines,
     * unlike the single line item of v2.
     */
    private TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse> v3PurchaseListener =
            new TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse>(
                    new TypeToken<APIResponse<V3PurchaseCreateResponse>>(){}) {

        @Override
        public void onFailure(APIResponse<V3PurchaseCreateResponse> content) {
            PurchasingService.this.onError(R.string.purchasing_error_crediting);
        }

        @Override
        public void onSuccess(APIResponse<V3PurchaseCreateResponse> content) {
            // A null purchase list only skips the analytics; inventory is still applied.
            List<StoreCommodity> purchaseList = content.getData().getPurchases();
            if (purchaseList != null) {
                for (StoreCommodity item : purchaseList) {
                    Params params = new Params();
                    params.put("Sku", item.getIapSku()).put("PurchaseAmount", item.getQuantity());
                    Application.getAnalytics().log(Analytics.PURCH_buy_success, params);
                }
            }
            InventoryManager inventoryManager = InventoryManager.getInstance();
            // Every returned line item is stored before the single notifyInventoryChanged call, so
            // listeners see the whole update at once.
            for (InventoryLineItem inventoryLineItem : content.getData().getInventory()) {
                inventoryManager.setCommodity(inventoryLineItem);
            }
            inventoryManager.notifyInventoryChanged();
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only through onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Preferences prefs = Preferences.getInstance();

        // An intent with another action, or the null intent Android passes when it restarts a
        // sticky service, does nothing and still returns START_STICKY.
        if ((intent != null) && "com.renvifen.vendor.google.BillingStateEvent".equals(intent.getAction())) {

            // Unpack the intent
            Bundle b = intent.getExtras();
            if (b != null) {

                String receipt = b.getString("com.renvifen.vendor.google.BillingReceiptJSON");
                // Only the GoogleCheckout store gets receipt checks here; for other stores the
                // receipt just has its surrounding whitespace trimmed.
                if (Config.STORE == Enums.Store.GoogleCheckout) {

                    // The intent comes back with an array of receipts, so check to see if any of them was canceled.

                    try {

                        // optJSONArray returns null when "orders" is missing or is not an array,
                        // and the next check treats that like an empty list.
                        JSONArray orders = new JSONObject(receipt).optJSONArray("orders");

                        // No orders in the receipt, so fail
                        if (orders == null || orders.length() == 0) {
                            Application.getAnalytics().log(Analytics.PURCH_buy_fail);
                            onError(R.string.purchasing_error_crediting);
                            return START_STICKY;
                        }

                        // Example: for orders [{purchaseState:0},{purchaseState:1}], index 1
                        // matches, so onCancel runs and the method returns without contacting the
                        // server. If no order is canceled, the loop finishes and crediting goes
                        // ahead.
                        for (int i = 0; i < orders.length(); i++) {

                            // A missing or non-numeric purchaseState makes getInt throw
                            // JSONException, which the catch below handles as a crediting error.
                            if (((JSONObject)orders.get(i)).getInt("purchaseState") == GOOGLE_CANCELED) {

                                onCancel();
                                return START_STICKY;

                            }

                        }

                    } catch (JSONException e) {

                        Log.e(TAG, "JSON error parsing receipts", e);

                        onError(R.string.purchasing_error_crediting);
                        Application.getAnalytics().log(Analytics.PURCH_buy_fail);

                        return START_STICKY;


                    }

                } else {

                    // Strip surrounding whitespace from the receipt before sending it
                    receipt = receipt.trim();

                }

                // Any API version other than 2 takes the v3 path. v2 also sends the stored user
                // id, while v3 leaves it out.
                if (Config.API_VERSION == 2) {
                    PurchaseCreateRequest purchaseCreateRequest = new PurchaseCreateRequest(
                            prefs.getUserId(),
                            Config.STORE,
                            receipt,
                            b.getString("com.renvifen.vendor.google.BillingReceiptSignature"),
                            b.getString("com.renvifen.vendor.google.BillingUserId"));
                    // The call is asynchronous, so onStartCommand returns before crediting
                    // finishes; the listener fields report the outcome.
                    APIAsyncClient.run(purchaseCreateRequest.toAPIRequest(), purchaseListener);
                } else {
                    V3PurchaseCreateRequest purchaseCreateRequest = new V3PurchaseCreateRequest(Config.STORE,
                            receipt,
                            b.getString("com.renvifen.vendor.google.BillingReceiptSignature"),
                            b.getString("com.renvifen.vendor.google.BillingUserId"));

                    APIAsyncClient.run(purchaseCreateRequest.toAPIRequest(), v3PurchaseListener);
                }
            } else {

                // Missing extras leave nothing to credit, so the error path runs, and unlike the
                // receipt failures no analytics failure event is logged.
                onError(R.string.purchasing_error_crediting);

            }

        }

        return START_STICKY;

    }

    /**
     * A cancel only notifies the inventory manager: no toast and no analytics event.
     */
    private void onCancel() {
        InventoryManager inventoryManager = InventoryManager.getInstance();
        inventoryManager.notifyInventoryChangeCancel();
    }

    /**
     * Shows the message as a long toast from this service's context, then tells the inventory
     * manager that the change failed.
     */
    private void onError(String message) {

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        InventoryManager inventoryManager = InventoryManager.getInstance();
        inventoryManager.notifyInventoryChangeError();

    }

    /**
     * Resolves the string resource through the application context before passing the text on.
     */
    private void onError(int id) {
        onError(Application.getContext().getString(id));
    }

}
