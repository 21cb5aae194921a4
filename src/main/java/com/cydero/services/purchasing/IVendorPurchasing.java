package com.cydero.services.purchasing;

import android.app.Activity;

import com.cydero.services.util.OnActivityResultObservable;

/**
 * One store's purchasing.
 */
public interface IVendorPurchasing {
    void initialize(Activity activity, OnActivityResultObservable resultObservable, VendorPurchaseListener listener);

    void purchase(String sku);

    /** The purchase was credited by the game: finish it with the store (e.g. consume it). */
    void onCredited(String receiptJson);

    void restore();

    void destroy();
}
