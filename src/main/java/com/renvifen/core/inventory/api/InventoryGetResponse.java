/*
 * Serializable response carrying inventory items, subscriptions and gifts, each field starting as
 * an empty list.
 */
package com.renvifen.core.inventory.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InventoryGetResponse implements Serializable {
    private List<InventoryLineItem> items = new ArrayList<InventoryLineItem>();
    private List<SubscriptionItem> subscriptions = new ArrayList<SubscriptionItem>();
    private List<InventoryLineItem> gifts = new ArrayList<InventoryLineItem>();

    public List<InventoryLineItem> getItems() {
        return items;
    }

    public List<SubscriptionItem> getSubscriptions() {
        return subscriptions;
    }

    /**
     * When the field is null, returns a new empty list so callers never get null; items added to
     * that list are not stored in this response.
     */
    public List<InventoryLineItem> getGifts() {
        if (gifts != null) {
            return gifts;
        }

        return new ArrayList<InventoryLineItem>();
    }
}
