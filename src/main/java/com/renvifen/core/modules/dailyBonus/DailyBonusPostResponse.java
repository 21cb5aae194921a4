/*
 * Holds the result of a bonus claim: the credited items, the updated bonus state and the full
 * inventory. Two helpers summarize the claim for analytics.
 */
package com.renvifen.core.modules.dailyBonus;

import com.renvifen.core.inventory.api.InventoryGetResponse;
import com.renvifen.core.inventory.api.InventoryLineItem;

import java.io.Serializable;
import java.util.List;

public class DailyBonusPostResponse implements Serializable
{

    private List<InventoryLineItem> credited;
    private DailyBonusGetResponse currentBonus;

    private InventoryGetResponse inventory;


    public List<InventoryLineItem> getCredited()
    {
        return credited;
    }

    public InventoryGetResponse getInventory()
    {
        return inventory;
    }

    public DailyBonusGetResponse getCurrentBonus()
    {
        return currentBonus;
    }

    @Override
    public String toString()
    {
        return "DailyBonusPostResponse{" +
               "currentBonus=" + currentBonus +
               ", credited=" + credited +
               ", inventory=" + inventory +
               '}';
    }

    /**
     * Counts the redeemed entries in the new bonus state and falls back to the schedule length
     * when none are redeemed: 3 of 7 redeemed gives 3, while 0 of 7 gives 7.
     */
    public int getConsecutiveCount()
    {
        int count = 0;
        for (Schedule schedule : currentBonus.getSchedule())
        {
            if (schedule.isRedeemed())
            {
                count++;
            }
        }
        if (count == 0)
        {
            return currentBonus.getSchedule().size();
        }
        return count;
    }

    /**
     * Appends the commodity name, a colon and the quantity for each credited item in list order;
     * an empty list yields an empty string.
     */
    public String getCreditedAsStringSimple()
    {
        String ret = "";
        for (InventoryLineItem item : credited)
        {
            ret += item.getCommodityKey().getName() + ": " + item.getQuantity();
        }
        return ret;
    }
}
