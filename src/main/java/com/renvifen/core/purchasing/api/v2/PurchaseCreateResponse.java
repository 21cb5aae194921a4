/*
 * Holds the bonus roll counts returned after a purchase and turns the running total into an
 * inventory line item.
 */
package com.renvifen.core.purchasing.api.v2;

import com.renvifen.core.inventory.api.InventoryLineItem;

public class PurchaseCreateResponse {
    private int bonusRollsCredited;
    private int bonusRollCount;

    public int getBonusRollsCredited() {
        return bonusRollsCredited;
    }

    public int getBonusRollCount() {
        return bonusRollCount;
    }

    /**
     * Quantity comes from bonusRollCount, not bonusRollsCredited, and the commodity id is fixed at
     * 1.
     */
    public InventoryLineItem toCommodity() {
        InventoryLineItem inventoryLineItem = new InventoryLineItem();
        inventoryLineItem.setCommodityId(1);
        inventoryLineItem.setCommodityName("Bonus Rolls");
        inventoryLineItem.setQuantity(bonusRollCount);

        return inventoryLineItem;
    }


}
