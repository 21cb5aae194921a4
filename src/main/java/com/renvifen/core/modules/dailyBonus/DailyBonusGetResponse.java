/*
 * Holds one daily bonus state as the server or the cache returns it: schedule entries, a start and
 * end time, prize lists and a winning index. Its helpers compare those times with the device clock
 * and count redeemed entries.
 */
package com.renvifen.core.modules.dailyBonus;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.InventoryLineItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DailyBonusGetResponse implements Serializable
{

    @Expose
    private List<Schedule> schedule;

    @Expose
    private Date startTime;

    @Expose
    private Date endTime;


    @Expose
    private List<List<InventoryLineItem>>prizesList;


    @Expose
    private int winningPrizeIndex;


    public Date getStartTime()
    {
        return startTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public List<Schedule> getSchedule()
    {
        return schedule;
    }

    public List<List<InventoryLineItem>> getPrizesList()
    {
        return prizesList;
    }

    public int getWinningPrizeIndex()
    {
        return winningPrizeIndex;
    }

    @Override
    public String toString()
    {
        return "DailyBonusGetResponse{" + "schedule=" + schedule + ", startTime=" + startTime + ", endTime=" + endTime + ", prizesList=" + prizesList + '}';
    }


    /**
     * Counts the redeemed schedule entries; with 2 of 5 redeemed this returns 2, and with none
     * redeemed it returns 0.
     */
    public int getCurrentIndex()
    {
        int count = 0;
        for (Schedule schedule : this.schedule)
            if (schedule.isRedeemed())
                count++;
        return count;
    }

    public boolean isExpired(){
        if(new Date().after(endTime))
            return true;
        return false;
     }


    /**
     * Gives the milliseconds from now until startTime; the value is positive while waiting and
     * zero or negative once the start has passed.
     */
    public long getTimeUntilReady()
    {
        return (startTime.getTime()- System.currentTimeMillis());
    }

    /**
     * Ready only strictly inside the window, so both boundary instants count as not ready; after
     * endTime, isExpired also returns true.
     */
    public boolean isBonusReady()
    {
        Date now = new Date();
        return now.after(startTime) && now.before(endTime);
    }
}
