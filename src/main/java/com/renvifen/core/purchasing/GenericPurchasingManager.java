/*
 * Decides which store's purchasing manager handles a commodity, starts purchases, and sends store
 * receipts to the server to be credited. Subclasses perform the store-specific purchase in
 * onPurchase and are told through onPurchaseCredited once the server confirms. A server success
 * writes the returned inventory and gifts into InventoryManager, logs analytics and sends one
 * local broadcast per purchased commodity. The context bitmask set through setContext is shared by
 * purchase analytics, success analytics and receipt requests, and is then read back from the
 * request when a failure is handled.
 */
package com.renvifen.core.purchasing;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateRequest;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateResponse;
import com.renvifen.core.purchasing.vendor.amazon.AmazonPurchasingManager;
import com.renvifen.core.purchasing.vendor.google.GooglePurchasingManager;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsRecipient;
import com.renvifen.core.util.analytics.Params;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public abstract class GenericPurchasingManager {

    private static final String TAG = GenericPurchasingManager.class.getCanonicalName();
    protected OnInitializedListener onInitializedListener;
    /**
     * Bitmask of Enums.IapContext values that only grows: both setContext overloads OR bits in,
     * and no method in this class removes them.
     */
    private int context = Enums.IapContext.NONE.getValue();
    public static final String COMMODITY_KEY = "com.renvifen.core.purchasing.action.commoditykey";
    public static final String COMMODITY_CATEGORY = "com.renvifen.core.purchasing.commoditycategory";
    public static final String COMMODITY_PURCHASED = "com.renvifen.core.purchasing.action.commoditypurchased";
    public static final int BILLING_SERVICE_NOT_INITIALIZED = 1001;

    /**
     * Commodities priced in anything other than Dollar go to CyderoPurchasingManager.
     * Dollar-priced ones go to the platform store manager.
     */
    public static GenericPurchasingManager getDefaultPurchasingManagerForCommodity(@NotNull StoreCommodity storeCommodity) {
        // Every call returns a new manager instance, so each caller owns its manager and whatever
        // state that manager holds.
        if (!storeCommodity.getDenominationCommodityKey().equals(CommodityKey.Dollar)) {
            return new CyderoPurchasingManager();
        } else {
            return getDefaultPurchasingManager();
        }
    }

    public static GenericPurchasingManager getDefaultPurchasingManager() {
        if (Config.STORE == Enums.Store.AmazonMarketplace) {
            return new AmazonPurchasingManager();
        } else {
            return new GooglePurchasingManager();
        }
    }

    public abstract void initialize(Activity parentActivity, OnActivityResultObservable onActivityResultObservable, GenericPurchasingListener purchasingListener);

    public interface OnInitializedListener {
        public void onInitialized(GenericPurchasingManager genericPurchasingManager);
    }

    protected abstract void onPurchase(String sku);

    public void purchase(StoreCommodity storeCommodity) {
        // The store SKU is converted before it reaches the subclass, but the analytics below
        // record the unconverted storeCommodity SKU.
        final String sku = StoreLink.CONVERT_STORE_FUNCTION.evaluate(storeCommodity.getIapSku());
        onPurchase(sku);
        // Logged right after onPurchase is handed off, so this records that a purchase was
        // started, not that it completed. PriceInCents is a float turned into a string, so a price
        // of 2.5 is logged as "250.0".
        Params parameters = new Params()
                .put("Source", Enums.IapContext.getSource(context))
                .put("FastTrackSource", Enums.IapContext.getFastTrack(context))
                .put("Sku", storeCommodity.getIapSku())
                .put("PriceInCents", storeCommodity.getPrice() * 100.0f + "")
                .put("CurrencyHeld", InventoryManager.getInstance().getQuantity(Config.CURRENCY.getCommodityKey()))
                .put("PurchaseQuantity", storeCommodity.getQuantity())
                .put("PriceCategory", storeCommodity.getPriceCategory());
        Application.getAnalytics().log(Analytics.PURCH_buy_package, parameters);
    }

    public abstract void restorePurchases();

    public abstract void destroy();

    public void setContext(Enums.IapContext iapContext) {
        context |= iapContext.getValue();
    }

    public void setContext(int mask) {
        context |= mask;
    }

    public int getContext() {
        return context;
    }

    public OnInitializedListener getOnInitializedListener() {
        return onInitializedListener;
    }

    public void setOnInitializedListener(OnInitializedListener onInitializedListener) {
        this.onInitializedListener = onInitializedListener;
    }

    public void submitReceipt(Enums.Store store, String data, @Nullable String signature, @Nullable String token) {
        // Uses the manager's current context mask, so setContext should be called before receipts
        // are submitted.
        submitReceipt(store, data, signature, token, context);
    }

    public void submitReceipt(Enums.Store store, String data, @Nullable String signature, @Nullable String token, int lValue) {
        final V3PurchaseCreateRequest request = new V3PurchaseCreateRequest(store, data, signature, token);
        // The mask travels on the request so that the failure handler can read it back later and
        // check for RESTORE_PURCHASE.
        request.setContext(lValue);
        APIAsyncClient.run(request.toAPIRequest(), getV3PurchaseListener(request));
    }

    protected abstract void onPurchaseCredited(String data, List<StoreCommodity> storeCommodities);

    private TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse> getV3PurchaseListener(final V3PurchaseCreateRequest request) {
        return new TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse>(new TypeToken<APIResponse<V3PurchaseCreateResponse>>(){}) {
            @Override
            public void onFailure(APIResponse<V3PurchaseCreateResponse> content) {
                // Error code 15001 only leads to this branch when the response also carries data.
                // In that case the purchases are still passed to onPurchaseCredited so the
                // subclass can finish them. The error toast is skipped during a purchase restore.
                if (content != null && content.getError() != null && content.getError().getCode() == 15001 && content.getData() != null) {
                    if (Enums.IapContext.RESTORE_PURCHASE.matchesMask(request.getContext())) {
                        Timber.d("Not restoring purchase");
                    } else {
                        GenericPurchasingManager.this.onError(R.string.purchasing_error_already_credited);
                    }
                    onPurchaseCredited(request.getStoreReceiptData(), content.getData().getPurchases());
                } else {
                    // Any other failure, including a null response, shows a crediting error and
                    // also notifies InventoryManager of the error through onError.
                    GenericPurchasingManager.this.onError(R.string.purchasing_error_crediting);
                    Application.getAnalytics().log(Analytics.PURCH_buy_fail);
                }
            }

            @Override
            public void onSuccess(int status, APIResponse<V3PurchaseCreateResponse> content) {
                if (content != null) {
                    V3PurchaseCreateResponse response = content.getData();
                    if (response != null) {
                        // Analytics and the broadcasts happen before the inventory is updated, so
                        // broadcast receivers may still see the old quantities.
                        recordAnalytics(response.getPurchases());
                        fireCommodityPurchasedBroadcast(response.getPurchases());
                        InventoryManager inventoryManager = InventoryManager.getInstance();
                        for (InventoryLineItem inventoryLineItem : response.getInventory()) {
                            inventoryManager.setCommodity(inventoryLineItem);
                        }
                        for (InventoryLineItem inventoryLineItem : response.getGifts()) {
                            inventoryManager.setGift(inventoryLineItem);
                        }
                        // A single change notification is sent after every inventory and gift line
                        // has been written, not once per item.
                        inventoryManager.notifyInventoryChanged();
                        onPurchaseCredited(request.getStoreReceiptData(), response.getPurchases());
                    } else {
                        // A response without data goes through the failure path. Unless it carries
                        // code 15001 with data, which it cannot here, this ends in the crediting
                        // error.
                        onFailure(content);
                    }
                } else {
                    onFailure(null);
                }
            }
        };
    }

    private void fireCommodityPurchasedBroadcast(List<StoreCommodity> purchasedCommodities) {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(Application.getContext());
        // Each purchased commodity gets its own broadcast, carrying the category key and the
        // commodity key as string extras.
        for (StoreCommodity commodity : purchasedCommodities) {
            Intent commodityPurchasedIntent = new Intent(COMMODITY_PURCHASED);
            commodityPurchasedIntent.putExtra(COMMODITY_CATEGORY, commodity.getCategoryKey().getKey());
            commodityPurchasedIntent.putExtra(COMMODITY_KEY, commodity.getCommodityKey().getKey());
            bManager.sendBroadcast(commodityPurchasedIntent);
        }
    }

    private void recordAnalytics(List<StoreCommodity> commodities) {
        for (StoreCommodity commodity : commodities) {
            int cents = 0, credits = 0;
            // Only one of the two prices is set for each commodity. A Dollar price of 2.5 gives
            // cents 250 and credits 0. A price of 150.0 in any other commodity gives credits 150
            // and cents 0.
            if (commodity.getDenominationCommodityKey().equals(CommodityKey.Dollar)) {
                cents = (int) (commodity.getPrice() * 100);
            } else {
                credits = (int) commodity.getPrice();
            }
            Params parameters = new Params();
            parameters
                    .put("Source", Enums.IapContext.getSource(context))
                    .put("FastTrackSource", Enums.IapContext.getFastTrack(context))
                    .put("Sku", commodity.getIapSku())
                    .put("PriceInAlternateCommodity", credits)
                    .put("PriceInCents", cents)
                    .put("CurrencyHeld", InventoryManager.getInstance().getQuantity(Config.CURRENCY.getCommodityKey()))
                    .put("PurchaseAmount", commodity.getQuantity());
            Map<AnalyticsRecipient, Params> recipientMap = new HashMap<>();
            recipientMap.put(AnalyticsRecipient.CYDERO, parameters);
            // These parameters go only to the CYDERO recipient.
            Application.getAnalytics().log(Analytics.PURCH_buy_success, recipientMap);
        }
    }

    /**
     * Shows a long toast and also reports an inventory change error, so inventory listeners learn
     * that the purchase flow failed.
     */
    private void onError(String s) {
        SafeToast.show(s, Toast.LENGTH_LONG);
        InventoryManager.getInstance().notifyInventoryChangeError();
    }

    /**
     * Resolves a string resource id through the application context before showing it.
     */
    protected void onError(int i) {
        onError(Application.getContext().getString(i));
    }

}
