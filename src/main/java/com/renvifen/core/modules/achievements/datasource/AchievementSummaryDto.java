/*
 * Wraps a list of achievements for Gson serialization, rewriting each one's metric to its
 * unprefixed form and keeping the full value as the internal metric; the passed items are changed
 * in place.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class AchievementSummaryDto
{
    @Expose ArrayList<AchievementWithProgressDto> achievements;

    public AchievementSummaryDto(ArrayList<AchievementWithProgressDto> achievements)
    {
        for (AchievementWithProgressDto achievement : achievements)
        {
            achievement.setInternalMetric(achievement.getMetric());
            achievement.setMetric(achievement.getMetricWithoutPrefix());
        }
        this.achievements = achievements;
    }
}
