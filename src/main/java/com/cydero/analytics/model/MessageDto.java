/*
 * Write-only batch holder. MessagePack serializes it as an array in Index order: device token,
 * sequence, session, build type code, then events.
 */
package com.cydero.analytics.model;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * One batch of events as sent to POST /event.
 */
@Message
public class MessageDto {

    @Index(0)
    private String deviceToken;

    /**
     * Set by the caller; nothing here advances it.
     */
    @Index(1)
    private int sequence;

    @Index(2)
    private String session;

    /**
     * Stored as the integer code and defaults to production; setBuildType converts the enum.
     */
    @Index(3)
    private int buildType = BuildType.PRODUCTION.getValue();

    @Index(4)
    private List<EventDto> events = new ArrayList<>();

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setBuildType(BuildType buildType) {
        this.buildType = buildType.getValue();
    }

    /**
     * The list is kept as passed, not copied, and replaces the default empty list.
     */
    public void setEvents(List<EventDto> events) {
        this.events = events;
    }
}
