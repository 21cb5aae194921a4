package com.renvifen.core.util.analytics;

/**
 * Analytics backends an event can be sent to. Each backend may use its own event name.
 */
public enum AnalyticsRecipient {
    /**
     * Ordinals are written into parcels, so add new constants at the end.
     */
    RENVIFEN,
    FACEBOOK,
    CYDERO
}
