package com.renvifen.core.util;

/**
 * A simple pre-built tick event for common use.
 */
@SuppressWarnings("UnusedDeclaration")
public class TickEvent {
    /**
     * Shared instance; the class holds no state, so one object serves every post.
     */
    public static final TickEvent INSTANCE = new TickEvent();
}
