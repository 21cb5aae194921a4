/*
 * Maps notification type strings to enum constants and back, and toString() returns that string
 * rather than the constant name.
 */
package com.renvifen.core.modules.notification.model;

public enum LocalNotificationType {

    Unknown("unknown"),
    CurrencyRecharge("currency_recharge"),
    SinglePlayerNudge("single_player_nudge"),
    SinglePlayerReengage("single_player_reengage"),
    /**
     * The key string differs from the constant name, so lookups must use "retention_bonus".
     */
    DailyBonus("retention_bonus");

    private String name;
    LocalNotificationType(String name) {
        this.name = name;
    }

    /**
     * Scans every constant comparing stored strings; a null or unmatched name falls back to
     * Unknown instead of throwing.
     */
    public static LocalNotificationType fromName(String name) {
        for (LocalNotificationType i : LocalNotificationType.values()) {
            if (i.name.equals(name)) return i;
        }
        return LocalNotificationType.Unknown;
    }

    public String toString() {
        return name;
    }
}
