package com.cydero.services.purchasing;

/**
 * Told the outcome of each purchase or restored receipt from a store.
 */
public interface VendorPurchaseListener {
    void onVendorPurchaseSuccess(String purchaseData, String signature, String userData);

    void onVendorPurchaseFailure(int errorType, int errorCode);
}
