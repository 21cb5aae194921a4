/*
 * Buys in-app items through the app's own purchase API rather than a device billing library.
 * initialize stores the listener and asks StoreHelper for the store commodities, and onPurchase
 * looks up the commodity whose IAP SKU matches and sends a V3 internal purchase create request. A
 * single response handler, shared by all purchases, writes the returned inventory line items into
 * InventoryManager and reports success or failure to the stored listener. initialize must
 * therefore run before any purchase response arrives. Restoring purchases, destroy and crediting
 * do nothing here.
 */
package com.renvifen.core.purchasing.vendor.cydero;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.V3InternalPurchaseCreateRequest;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateResponse;
import com.renvifen.core.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class CyderoPurchasingManager extends GenericPurchasingManager {

    @SuppressWarnings("unused")
    private static final String TAG = CyderoPurchasingManager.class.getCanonicalName();
    /**
     * Set only by initialize; every callback of the shared handler calls it without a null check,
     * so it must be set before a purchase request completes.
     */
    private GenericPurchasingListener purchasingListener;
    /**
     * Starts empty, so onPurchase matches nothing until StoreHelper's callback replaces it; each
     * callback swaps in the new list rather than merging.
     */
    private List<StoreCommodity> commodityList = new ArrayList<>();

    /**
     * One handler instance serves every purchase request, so each response reports to whichever
     * listener the latest initialize call stored.
     */
    private TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse> v3PurchaseListener = new TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse>(
            new TypeToken<APIResponse<V3PurchaseCreateResponse>>() {
            }) {
        @Override
        public void onFailure(APIResponse<V3PurchaseCreateResponse> response) {
            // Forwards the server's error code and message when the failed response carries them,
            // otherwise the no-argument onError; the failure is logged to analytics in both cases.
            if (response != null && response.getError() != null) {
                purchasingListener.onError(response.getError().getCode(), response.getError().getMessage());
            } else {
                purchasingListener.onError();
            }
            Application.getAnalytics().log(Analytics.PURCH_buy_fail);
        }

        @Override
        public void onSuccess(APIResponse<V3PurchaseCreateResponse> response) {
            // Update the local inventory with the purchased items
            InventoryManager inventory = InventoryManager.getInstance();
            // Each returned line item is written into the inventory, and listeners are notified
            // once after the loop rather than once per item.
            for (InventoryLineItem lineItem : response.getData().getInventory()) {
                inventory.setCommodity(lineItem);
            }
            inventory.notifyInventoryChanged();

            // The listener is told of success only after the local inventory has been updated and
            // change-notified.
            purchasingListener.onSuccess(response.getData().getPurchases());
        }

        // A transport-level error is reported with no details and, unlike onFailure, is not logged
        // to analytics.
        @Override
        public void onError(Throwable error) {
            purchasingListener.onError();
        }
    };

    @Override
    public void initialize(Activity activity, OnActivityResultObservable onActivityResultObservable, GenericPurchasingListener listener) {
        purchasingListener = listener;
        // The initialized callback below does not depend on this listener having run; until it
        // does, commodityList keeps its previous contents, which start out empty.
        StoreHelper.getItems(new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> storeCommodities) {
                commodityList = storeCommodities;
            }
        });
        if (onInitializedListener != null) {
            onInitializedListener.onInitialized(this);
        }
    }

    @Override
    public void restorePurchases() {
        //no op
    }

    @Override
    public void destroy() {
        //no op
    }

    @Override
    protected void onPurchase(String sku) {
        // Scans a copy, so changes made to the list object handed over by StoreHelper don't affect
        // this loop.
        final List<StoreCommodity> commodities = new ArrayList<>();
        commodities.addAll(commodityList);

        for (StoreCommodity storeCommodity : commodities) {
            // Only the first commodity whose IAP SKU equals sku is bought; if none matches, no
            // request is sent and the listener hears nothing.
            if (storeCommodity.getIapSku().equals(sku)) {
                String params;
                // For example, sku "gems_100" with price 0.99, quantity 100 and key "gems" gives
                // "Purchasing gems_100 price 0.99 quantity 100 id = gems"; prepending "" turns the
                // price into a string whatever its type.
                params = String.format("Purchasing %s price %s quantity %d id = %s",
                        sku, "" + storeCommodity.getPrice(), storeCommodity.getQuantity(), storeCommodity.getDenominationCommodityKey());
                final V3InternalPurchaseCreateRequest request = new V3InternalPurchaseCreateRequest(storeCommodity.getCommodityPriceId(), params);
                APIAsyncClient.run(request, v3PurchaseListener);
                break;
            }
        }
    }

    @Override
    protected void onPurchaseCredited(String sku, List<StoreCommodity> commodities) {
        //no op
    }
}
