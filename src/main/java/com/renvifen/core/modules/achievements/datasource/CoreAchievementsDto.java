/*
 * List of achievements whose metrics are rewritten to the unprefixed form on construction, keeping
 * the full value as the internal metric; a null input yields an empty list.
 */
package com.renvifen.core.modules.achievements.datasource;

import java.util.ArrayList;

public class CoreAchievementsDto extends ArrayList<AchievementWithProgressDto>
{
    public CoreAchievementsDto(ArrayList<AchievementWithProgressDto> dtos)
    {
        if (dtos != null)
            for (AchievementWithProgressDto dto : dtos)
            {
                dto.setInternalMetric(dto.getMetric());
                dto.setMetric(dto.getMetricWithoutPrefix());
                add(dto);
            }
    }
}
