/*
 * Deserialized achievements response: achievements nested by scope and then by type, plus the
 * player's overall progress. Both are exposed through getters that return the stored objects
 * themselves, not copies.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;

import java.util.HashMap;
import java.util.List;

public class V4AchievementResponseDto
{
    private static final String TAG = V4AchievementResponseDto.class.getCanonicalName();

    public V4AchievementUserProgress getUserAchievements()
    {
        return userAchievements;
    }

    public HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>> getAchievements()
    {
        return achievements;
    }

    @Expose private HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>> achievements;
    @Expose private V4AchievementUserProgress userAchievements;
}
