/*
 * Gson-bound holder of inventory line items; the field is marked @Expose for Gson instances that
 * require that annotation.
 */
package com.renvifen.core.inventory.api;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Inventory {

    @Expose
    private List<InventoryLineItem> lineItems;

    public List<InventoryLineItem> getLineItems() {
        return lineItems;
    }

    public void setLineItems(List<InventoryLineItem> lineItems) {
        this.lineItems = lineItems;
    }
}
