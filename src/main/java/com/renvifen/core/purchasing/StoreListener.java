/*
 * Callback for store loads: commodity results are required, header settings optional.
 */
package com.renvifen.core.purchasing;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

public abstract class StoreListener {
    public void onStoreSettings(String header, String subheader) {}
    public abstract void onCommoditiesLoaded(List<StoreCommodity> result);
}
