/*
 * Holds player-wide achievement totals from the response, with setters so that the two star counts
 * can be changed locally.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class V4AchievementUserProgress
{
    private static final String TAG = V4AchievementUserProgress.class.getCanonicalName();
    @Expose private int metaAchievementProgressPercentage;
    @Expose private int starsInInventory;
    @Expose private int totalStarsEarned;
    @Expose private int totalStarsPossible;
    /**
     * Starts empty, so a response without this field leaves an empty map rather than null.
     */
    @Expose private Map<Integer, Date> complete = new HashMap<>();

    /**
     * Clamps negatives to zero, so -5 reads as 0; values above 100 pass through unchanged.
     */
    public int getMetaAchievementProgressPercentage()
    {
        return metaAchievementProgressPercentage >= 0 ? metaAchievementProgressPercentage : 0;
    }

    public int getStarsInInventory()
    {
        return starsInInventory;
    }

    public int getTotalStarsEarned()
    {
        return totalStarsEarned;
    }

    public void setStarsInInventory(int starsInInventory)
    {
        this.starsInInventory = starsInInventory;
    }

    public void setTotalStarsEarned(int totalStarsEarned)
    {
        this.totalStarsEarned = totalStarsEarned;
    }
}
