/*
 * Builds a reusable achievement filter. Each setter records one optional criterion and returns the
 * builder for chaining, and a null criterion matches everything. Filtering a response first
 * narrows the nested scope-to-type map by scope and type, then flattens the surviving lists and
 * hands them to the list overload. That overload applies every set criterion, including scope and
 * type again, plus an optional custom predicate. Criteria combine with AND, and the result keeps
 * the input order.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.android.internal.util.Predicate;
import com.renvifen.core.api.Enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AchievementFilterBuilder
{
    private static final String TAG = AchievementFilterBuilder.class.getCanonicalName();
    private Enums.AchievementScope scope;
    private Enums.AchievementType type;
    private Enums.AchievementStatus status;
    private Enums.AchievementTrackingMethod trackingMethod;
    private String metricWithoutPrefix;
    private Enums.AchievementRewardType rewardType;
    /**
     * Custom test applied last; an achievement passes only if apply returns true.
     */
    private Predicate<AchievementWithProgressDto> predicate;

    public AchievementFilterBuilder setRewardType(Enums.AchievementRewardType rewardType)
    {
        this.rewardType = rewardType;
        return this;
    }

    public AchievementFilterBuilder setType(Enums.AchievementType type)
    {
        this.type = type;
        return this;
    }

    public AchievementFilterBuilder setScope(Enums.AchievementScope scope)
    {
        this.scope = scope;
        return this;
    }

    public AchievementFilterBuilder setStatus(Enums.AchievementStatus status)
    {
        this.status = status;
        return this;
    }

    public AchievementFilterBuilder setTrackingMethod(Enums.AchievementTrackingMethod trackingMethod)
    {
        this.trackingMethod = trackingMethod;
        return this;
    }

    public AchievementFilterBuilder setMetricWithoutPrefix(String metricWithoutPrefix)
    {
        this.metricWithoutPrefix = metricWithoutPrefix;
        return this;
    }

    public AchievementFilterBuilder setPredicate(Predicate<AchievementWithProgressDto> predicate)
    {
        this.predicate = predicate;
        return this;
    }

    /**
     * Returns an empty list, not null, for a null response or an empty achievements map.
     */
    public ArrayList<AchievementWithProgressDto> filter(V4AchievementResponseDto allAchievements)
    {
        ArrayList<AchievementWithProgressDto> result = new ArrayList<>();
        if (allAchievements != null && !allAchievements.getAchievements().isEmpty())
        {
            HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>> scopeFiltered = new HashMap<>();
            // With a scope set, only that scope's entry is kept; it may be null if the response
            // lacks that scope, and the loops below skip null entries.
            if (scope != null)
            {
                scopeFiltered.put(scope, allAchievements.getAchievements().get(scope));
            }
            else
            {
                // Without a scope the response's own map is used directly; the code below only
                // reads it and never modifies it.
                scopeFiltered = allAchievements.getAchievements();
            }
            List<AchievementWithProgressDto> allScopeFiltered = new ArrayList<>();
            // With a type set, only the lists under that key are collected from each scope; for
            // example, an unset scope and type Goal gather the Goal lists of every scope.
            if (type != null)
            {
                for (HashMap<Enums.AchievementType, List<AchievementWithProgressDto>> scopeList : scopeFiltered.values())
                {
                    if (scopeList != null && scopeList.containsKey(type))
                        allScopeFiltered.addAll(scopeList.get(type));
                }
            }
            else
            {
                for (HashMap<Enums.AchievementType, List<AchievementWithProgressDto>> scopeList : scopeFiltered.values())
                {
                    if (scopeList == null)
                        continue;
                    for (List<AchievementWithProgressDto> achievementList : scopeList.values())
                        allScopeFiltered.addAll(achievementList);
                }
            }
            // The list overload checks scope and type again for each item, so an entry filed under
            // the wrong key is still dropped.
            return filter(allScopeFiltered);
        }
        return result;
    }

    /**
     * Keeps each achievement that passes every non-null criterion; the metric is compared in its
     * unprefixed form by string equality.
     */
    public ArrayList<AchievementWithProgressDto> filter(List<AchievementWithProgressDto> achievements)
    {
        ArrayList<AchievementWithProgressDto> result = new ArrayList<>();
        for (AchievementWithProgressDto achievement : achievements)
        {
            if ((status != null && achievement.getStatus() != status) ||
                    (trackingMethod != null && achievement.getTrackingMethod() != trackingMethod) ||
                    (metricWithoutPrefix != null && !metricWithoutPrefix.equals(achievement.getMetricWithoutPrefix())) ||
                    (rewardType != null && achievement.getRewardType() != rewardType) ||
                    (type != null && achievement.getType() != type) ||
                    (scope != null && achievement.getScope() != scope) ||
                    (predicate != null && !predicate.apply(achievement)))
                continue;
            result.add(achievement);
        }
        return result;
    }
}
