package com.cydero.services.purchasing;

import android.app.Activity;

import com.cydero.services.util.OnActivityResultObservable;

/**
 * Purchasing as the Unity side sees it: results go to a receiver object and method.
 */
public interface IPurchasing {
    void init(int storeId, Activity activity, OnActivityResultObservable resultObservable, String receiverObject, String receiverMethod);

    void purchase(String sku);

    void consume(String purchaseInfo);

    void destroy();
}
