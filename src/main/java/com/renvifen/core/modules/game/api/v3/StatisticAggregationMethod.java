/*
 * Aggregation modes with fixed numeric codes, plus a lookup from code to mode.
 */
package com.renvifen.core.modules.game.api.v3;

/**
 * Enum describing the way in which statistics are aggregated.
 */
public enum StatisticAggregationMethod
{
    ADD(0),
    MAX(1),
    MIN(2);

    private int value;

    StatisticAggregationMethod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Searches the constants in order; an unknown code such as 7 falls back to ADD instead of
     * failing.
     */
    public static StatisticAggregationMethod valueOf(int method) {
        for(StatisticAggregationMethod m : StatisticAggregationMethod.values()) {
            if(m.getValue() == method) return m;
        }
        return ADD;
    }
}
