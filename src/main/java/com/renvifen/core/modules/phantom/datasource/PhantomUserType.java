/*
 * Kinds of phantom user, each with a fixed numeric code. valueOf(int) maps a code back to its
 * constant, and toLowerString gives the name in lower case.
 */
package com.renvifen.core.modules.phantom.datasource;

import java.util.Locale;

public enum PhantomUserType {
    Unknown(0),
    Facebook(1),
    SMS(2);

    private int value;

    PhantomUserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the constants linearly, so 2 returns SMS and an unmatched code such as 7 returns
     * Unknown rather than null.
     */
    public static PhantomUserType valueOf(int value) {
        for (PhantomUserType type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return Unknown;
    }

    public String toLowerString() {
        // Locale.US keeps case mapping independent of the device locale, for example Turkish
        // dotless-i rules.
        return name().toLowerCase(Locale.US);
    }
}
