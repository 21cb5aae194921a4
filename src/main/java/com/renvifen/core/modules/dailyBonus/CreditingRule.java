/*
 * A plain serializable holder for one crediting rule: an integer weight paired with the inventory
 * line items it lists, exposed through read-only getters and printed by toString.
 */
package com.renvifen.core.modules.dailyBonus;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.InventoryLineItem;

import java.io.Serializable;
import java.util.List;

public class CreditingRule implements Serializable
{
    @Expose
    private int weight;

    @Expose
    private List<InventoryLineItem> credits;


    public int getWeight(){
        return weight;
    }

    public List<InventoryLineItem> getCredits(){
        return credits;
    }

    @Override
    public String toString()
    {
        return "CreditingRule{" +
               "weight=" + weight +
               ", credits=" + credits +
               '}';
    }
}
