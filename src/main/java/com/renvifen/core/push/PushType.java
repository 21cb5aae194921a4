/*
 * Lists the kinds of push the app knows, each with a numeric code and a sound flag. Sound defaults
 * to on and is off for UNKNOWN, PROMO and the three admin types. valueOf(int) turns a numeric code
 * back into its constant.
 */
package com.renvifen.core.push;

public enum PushType {
    UNKNOWN(0, false),
    TURN(100),
    INVITE(101),
    FORFEIT(102),
    NUDGE(103),
    MESSAGE_NEW(200),
    SOCIAL_PUSH(300),
    PROMO(400, false),
    SKIN_GIFTED(301),
    TOURNAMENT_INVITE(501),
    ADMIN_BROADCAST(1000, false),
    ADMIN_TEST(1001, false),
    ADMIN_MAINTENANCE(1002, false);

    private int value;
    private boolean soundEnabled = true;

    private PushType(int value) {
        this.value = value;
    }

    private PushType(int value, boolean soundEnabled) {
        this.value = value;
        this.soundEnabled = soundEnabled;
    }

    public int getValue() {
        return value;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Linear search over all constants: 301 gives SKIN_GIFTED and any unlisted code, such as 999,
     * gives UNKNOWN. It is an int overload, separate from the built-in valueOf(String).
     */
    public static PushType valueOf(int value) {
        for (PushType item : PushType.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
