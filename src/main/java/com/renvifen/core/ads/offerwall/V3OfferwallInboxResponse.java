/*
 * Holds an offerwall inbox reply as two lists, conversions and inventory line items, each exposed
 * through a getter.
 */
package com.renvifen.core.ads.offerwall;

import com.renvifen.core.inventory.api.InventoryLineItem;

import java.util.ArrayList;
import java.util.List;

public class V3OfferwallInboxResponse {

    private static final String TAG = V3OfferwallInboxResponse.class
            .getCanonicalName();

    /**
     * Starts as an empty list, so a new instance gives callers an empty list rather than null.
     */
    private List<OfferwallConversion> conversions = new ArrayList<OfferwallConversion>();

    private List<InventoryLineItem> inventory = new ArrayList<InventoryLineItem>();

    public List<OfferwallConversion> getConversions() {
        return conversions;
    }

    public List<InventoryLineItem> getInventory() {
        return inventory;
    }


}
