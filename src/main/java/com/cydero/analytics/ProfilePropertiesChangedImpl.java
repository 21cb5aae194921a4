/*
 * Turns profile property changes into high-priority events and queues them at once. Each update or
 * deletion becomes one event of the matching type, whose properties hold only the changed name
 * mapped to the new value, or to null for a deletion. A flush is scheduled after each event is
 * queued.
 */
package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.model.EventPriority;
import com.cydero.analytics.util.PrimitiveDictionary;

import org.jetbrains.annotations.NotNull;

public class ProfilePropertiesChangedImpl implements OnProfilePropertiesChanged {

    @NotNull
    private EventsController eventsController;

    @NotNull
    private FlushScheduler flushScheduler;

    public ProfilePropertiesChangedImpl(@NotNull EventsController eventsController, @NotNull FlushScheduler flushScheduler) {
        this.eventsController = eventsController;
        this.flushScheduler = flushScheduler;
    }

    @Override
    public void onPropertyUpdated(String name, @NotNull final Object value) {
        queueEvent(EventType.DEVICE_PROPERTY, "sys.ANALYTICS_DEVICE_PROPERTY", name, value);
    }

    @Override
    public void onPropertyDeleted(String name) {
        queueEvent(EventType.UNREGISTER_DEVICE_PROPERTY, "sys.ANALYTICS_UNREGISTER_PROPERTY", name, null);
    }

    /**
     * The event time is taken when the change is reported, and the flush is requested only after
     * the event has been handed to the controller.
     */
    private void queueEvent(EventType eventType, String name, String propertyName, Object value) {
        EventDto event = new EventDto();
        event.setEventType(eventType);
        event.setPriority(EventPriority.HIGH);
        event.setTime(System.currentTimeMillis());

        PrimitiveDictionary properties = event.getProperties();
        properties.put(propertyName, value);

        event.setName(name);
        eventsController.queue(event);
        flushScheduler.schedule();
    }

    static final String ANALYTICS_DEVICE_PROPERTY = "sys.ANALYTICS_DEVICE_PROPERTY";
    static final String ANALYTICS_UNREGISTER_PROPERTY = "sys.ANALYTICS_UNREGISTER_PROPERTY";
}
