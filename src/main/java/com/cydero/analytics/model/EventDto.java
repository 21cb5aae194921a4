/*
 * MessagePack-serializable event record whose fields are written in @Index order, so the indices
 * must stay fixed for encoded data to read back. Priority and event type are stored as int codes
 * and converted to and from enums only in the getters and setters, which keeps the encoded form
 * numeric. equals and hashCode cover all six fields, properties included.
 */
package com.cydero.analytics.model;

import com.cydero.analytics.EventType;
import com.cydero.analytics.util.PrimitiveDictionary;

import org.jetbrains.annotations.NotNull;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class EventDto {

    @Index(0)
    private long time;

    /**
     * Defaults to MEDIUM's code, so an event whose priority is never set still carries MEDIUM's
     * value.
     */
    @Index(1)
    private int priority = EventPriority.MEDIUM.getValue();

    /**
     * Stays 0 until setEventType runs; getEventType then passes 0 to EventType.fromValue, which
     * decides how that code is handled.
     */
    @Index(2)
    private int eventType;

    @Index(3)
    private String name;

    @Index(4)
    private int duplicateIndex;

    /**
     * Starts as an empty dictionary rather than null, which lets equals and hashCode use it
     * without a null check; the setter is annotated to keep it non-null.
     */
    @Index(5)
    @NotNull
    private PrimitiveDictionary properties = new PrimitiveDictionary();

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @NotNull
    public EventPriority getPriority() {
        // Converts on every call, so an int decoded from the wire is only checked against the enum
        // when this getter runs.
        return EventPriority.fromValue(priority);
    }

    public void setPriority(@NotNull EventPriority priority) {
        this.priority = priority.getValue();
    }

    @NotNull
    public EventType getEventType() {
        return EventType.fromValue(eventType);
    }

    public void setEventType(@NotNull EventType eventType) {
        this.eventType = eventType.getValue();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuplicateIndex() {
        return duplicateIndex;
    }

    public void setDuplicateIndex(int duplicateIndex) {
        this.duplicateIndex = duplicateIndex;
    }

    @NotNull
    public PrimitiveDictionary getProperties() {
        return properties;
    }

    public void setProperties(@NotNull PrimitiveDictionary properties) {
        this.properties = properties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventDto event = (EventDto) o;

        // name is compared null-safely, so two null names are equal, while properties is used
        // directly because it is kept non-null.
        return duplicateIndex == event.duplicateIndex && eventType == event.eventType && priority == event.priority && time == event.time && !(name != null ? !name.equals(event.name) : event.name != null) && properties.equals(event.properties);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into 32 bits by XOR-ing its halves, e.g. time 0x100000002 gives 1
        // ^ 2 = 3; each later field is then mixed in with the usual 31 multiplier.
        int result = (int) (time ^ (time >>> 32));
        result = 31 * result + priority;
        result = 31 * result + eventType;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + duplicateIndex;
        result = 31 * result + properties.hashCode();
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "EventDto{" +
                "time=" + time +
                ", priority=" + priority +
                ", eventType=" + eventType +
                ", name='" + name + '\'' +
                ", duplicateIndex=" + duplicateIndex +
                ", properties=" + properties +
                '}';
    }

}
