/*
 * Lists the event kinds with their integer codes and maps a code back to its kind.
 */
package com.cydero.analytics;

import org.jetbrains.annotations.NotNull;

public enum EventType {

    EVENT(0),
    DEVICE_PROPERTY(1),
    UNREGISTER_DEVICE_PROPERTY(2),
    CLEAR_DEVICE_PROPERTIES(3),
    AB_TEST(4),
    BUSINESS(5),
    ADVERTISEMENT(6),
    ERROR(7),
    ;

    private final int value;

    private EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @NotNull
    public static EventType fromValue(int value) {
        EventType[] values = EventType.values();

        for (EventType temp : values) {
            if (value == temp.value) {
                return temp;
            }
        }

        return EVENT;
    }

}
