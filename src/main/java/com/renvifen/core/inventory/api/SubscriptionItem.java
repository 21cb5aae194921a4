/*
 * Inventory line item with a subscription type and an optional expiry; a null expiration date
 * counts as never expiring.
 */
package com.renvifen.core.inventory.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;

import java.util.Date;

public class SubscriptionItem extends InventoryLineItem {
    @Expose
    private Enums.SubscriptionType subscriptionType;

    @Expose
    private Date expirationDate;

    public boolean isValid() {
        // Valid only while the current time is strictly before the expiry; at the exact expiry
        // instant it is already invalid.
        return expirationDate == null || new Date().before(expirationDate);
    }
}
