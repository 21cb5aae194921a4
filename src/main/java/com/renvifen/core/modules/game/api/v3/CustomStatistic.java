/*
 * Describes a named integer statistic with a combining rule and a condition, and offers two static
 * helpers over lists of them. getStatisticsForPredicate returns a new list of the matching entries
 * in their original order. aggregateStatistics merges an incoming list into an existing one in
 * place, matching entries by name.
 */
package com.renvifen.core.modules.game.api.v3;

import com.android.internal.util.Predicate;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomStatistic implements Serializable {
    private static final String TAG = CustomStatistic.class.getCanonicalName();

    @Expose
    private String name;

    @Expose
    private int value;

    @Expose
    private StatisticAggregationMethod aggregationMethod;

    @Expose
    private StatisticCondition condition;

    public static List<CustomStatistic> getStatisticsForPredicate(List<CustomStatistic> statistics, Predicate<CustomStatistic> predicate) {
        List<CustomStatistic> results = new ArrayList<>();
        for (CustomStatistic s : statistics) {
            if (predicate.apply(s)) {
                results.add(s);
            }
        }
        return results;
    }

    public int getValue() {
        return value;
    }

    public StatisticAggregationMethod getAggregationMethod() {
        return aggregationMethod;
    }

    public StatisticCondition getCondition() {
        return condition;
    }

    /**
     * Mutates and returns existingStatistics, and unmatched inbound objects are added by
     * reference. For example, an existing ADD statistic of 3 and an inbound one of 4 with the same
     * name become 7, while with MAX they become 4.
     */
    public static List<CustomStatistic> aggregateStatistics(List<CustomStatistic> inboundStatistics, List<CustomStatistic> existingStatistics) {
        // Find the existing statistic that matches each incoming statistic by name
        for (CustomStatistic s : inboundStatistics) {

            if (s.condition == StatisticCondition.TurnOver) {
                // Don't touch TurnOver statistics.
                continue;
            }

            // Properly aggregate our statistic - this may be an existing statistic or it is new.
            boolean addNewStatistic = true;
            for (CustomStatistic existing : existingStatistics) {
                // Only the first existing entry with that name is updated, and it is combined by
                // the existing entry's aggregationMethod, not the inbound one's; a null method
                // there throws NullPointerException at the switch.
                if (existing.name.equals(s.name)) {
                    // it's an existing statistic - aggregate it by our method.
                    switch (existing.aggregationMethod) {
                        case ADD:
                            existing.value += s.value;
                            break;
                        case MAX:
                            existing.value = Math.max(existing.value, s.value);
                            break;
                        case MIN:
                            existing.value = Math.min(existing.value, s.value);
                            break;
                    }
                    addNewStatistic = false;
                    break;
                }
            }
            // It's not an existing statistic - add it to the full list
            if (addNewStatistic) {
                // Because new names are appended to the same list, a later inbound entry with the
                // same name is aggregated into this one.
                existingStatistics.add(s);
            }
        }
        return existingStatistics;
    }
}
