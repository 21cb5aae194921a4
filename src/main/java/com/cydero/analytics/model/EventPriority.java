/*
 * Two priorities with integer codes 1 and 2; fromValue maps a stored code back to its constant.
 */
package com.cydero.analytics.model;

import org.jetbrains.annotations.NotNull;

/**
 * Each priority has its own queue; higher values are flushed first.
 */
public enum EventPriority {

    MEDIUM(1),
    HIGH(2);

    /**
     * The integer code used when a priority is stored and read back through fromValue.
     */
    private final int value;

    EventPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @NotNull
    public static EventPriority fromValue(int priorityValue) {
        for (EventPriority priority : EventPriority.values()) {
            if (priority.value == priorityValue) {
                return priority;
            }
        }
        // Any other code, such as 0 or 3, throws rather than returning null.
        throw new IllegalArgumentException("Invalid EventPriority: " + priorityValue);
    }
}
