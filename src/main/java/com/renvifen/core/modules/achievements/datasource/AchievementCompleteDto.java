/*
 * Wraps one achievement for Gson serialization, first rewriting its metric to the unprefixed form.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;

public class AchievementCompleteDto
{
    @Expose AchievementWithProgressDto achievement;

    public AchievementCompleteDto(AchievementWithProgressDto achievement)
    {
        // The full metric is saved before it is overwritten, so the order of these two calls
        // matters.
        achievement.setInternalMetric(achievement.getMetric());
        achievement.setMetric(achievement.getMetricWithoutPrefix());
        this.achievement = achievement;
    }
}
