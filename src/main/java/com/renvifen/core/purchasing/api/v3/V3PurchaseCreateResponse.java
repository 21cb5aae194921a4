/*
 * Holds the server's answer to a purchase: inventory line items, purchased commodities and gift
 * line items. Each getter returns the parsed list, or a fresh empty list when the field was
 * absent, so callers can iterate without null checks. The empty list is not stored, so anything
 * added to it is lost.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.ArrayList;
import java.util.List;

public class V3PurchaseCreateResponse {

    @Expose
    private List<InventoryLineItem> inventory;

    @Expose
    private List<StoreCommodity> purchases;

    @Expose
    private List<InventoryLineItem> gifts;

    public List<StoreCommodity> getPurchases() {
        if(purchases != null) {
            return purchases;
        }
        return new ArrayList<>();
    }

    public List<InventoryLineItem> getInventory() {
        if(inventory != null) {
            return inventory;
        }
        return new ArrayList<>();
    }

    public List<InventoryLineItem> getGifts() {
        if(gifts != null) {
            return gifts;
        }
        return new ArrayList<>();
    }
}
