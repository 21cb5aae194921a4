package com.renvifen.core.util.analytics.datasource;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * A record of something a user did.  It only has the most basic information: when, where (context), and what.
 * What details it might have are limited, and are sent using "context".
 */
public class ClientEvent implements Comparable<ClientEvent> {
    /**
     * Unused in this class.
     */
    private static final String TAG = ClientEvent.class.getCanonicalName();
    @Expose String name;
    @Expose String context;
    @Expose Date date;

    /**
     * @param name - the event name, e.g. "Player Pressed Start Button" or "Player Got Game Over".
     * @param context - anything else the developer wants to send, such as game state or links to other pages.
     */
    public ClientEvent(String name, String context) {
        this.name = name;
        this.context = context;
        // Stamped at construction, so the event's time is when it was created, not when it was
        // logged or sent.
        this.date = new Date();
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int compareTo(ClientEvent another) {
        // Orders events by creation time; events created in the same millisecond compare as equal.
        return date.compareTo(another.date);
    }
}
