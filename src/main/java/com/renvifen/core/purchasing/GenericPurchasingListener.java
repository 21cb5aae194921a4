/*
 * Defines the purchasing callbacks. The two-argument onError defaults to calling onError(), which
 * drops the code and message unless a subclass overrides it.
 */
package com.renvifen.core.purchasing;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

public abstract class GenericPurchasingListener {
    public abstract void onPurchasingSupported(boolean supported);

    public abstract void onSuccess(List<StoreCommodity> purchasedCommodities);

    public abstract void onCancel();

    public abstract void onError();

    public void onError(int error, String errorMessage) {
        onError();
    }
}
