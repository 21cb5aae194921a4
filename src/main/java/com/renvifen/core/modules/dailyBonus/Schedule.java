/*
 * One entry of a bonus schedule: wait and valid durations, a redeemed flag, the crediting rules
 * attached to it and an entry ID. DailyBonusGetResponse and DailyBonusPostResponse count entries
 * by the redeemed flag.
 */
package com.renvifen.core.modules.dailyBonus;

import com.google.gson.annotations.Expose;
import com.renvifen.core.util.Duration;

import java.io.Serializable;
import java.util.List;

public class Schedule implements Serializable
{
    @Expose
    private Duration wait;

    @Expose
    private Duration valid;

    @Expose
    private boolean redeemed;

    @Expose
    private List<CreditingRule> creditingRule;

    @Expose
    private String entryID;


    public Duration getWait(){
        return wait;
    }

    public Duration getValid(){
        return valid;
    }

    public boolean isRedeemed(){
        return redeemed;
    }

    public String getEntryID(){
        return entryID;
    }

    public List<CreditingRule> getCreditingRule(){
        return creditingRule;
    }


    @Override
    public String toString()
    {
        return "Schedule{" +
               "wait=" + wait +
               ", valid=" + valid +
               ", redeemed=" + redeemed +
               ", rules=" + creditingRule +
               '}';
    }
}
