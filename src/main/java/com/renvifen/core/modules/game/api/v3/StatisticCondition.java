/*
 * Statistic conditions, each with a numeric code, plus a lookup from code to condition.
 */
package com.renvifen.core.modules.game.api.v3;

public enum StatisticCondition
{
    GameOver(0),
    GameComplete(1),
    Win(2),
    TurnOver(3);

    private int value;

    StatisticCondition(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unmatched codes such as -1 or 4 return GameOver instead of throwing.
     */
    public static StatisticCondition valueOf(int method) {
        for(StatisticCondition m : StatisticCondition.values()) {
            if(m.getValue() == method) return m;
        }
        return GameOver;
    }
}
