package com.cydero.analytics.api;

import com.cydero.analytics.DeviceTokenListener;
import com.cydero.analytics.model.MessageDto;

import org.jetbrains.annotations.NotNull;

/**
 * Transport to the collector. Registration reports back later through the listener, while batches
 * return their result directly.
 */
public interface AnalyticsApi {

    /**
     * Registers a device
     *
     * @param registrationListener will be notified of requestDeviceToken result
     */
    void registerDevice(@NotNull DeviceTokenListener registrationListener);

    /**
     * Sends a batch of events
     * @param routedMessage all the messages to be sent
     * @return true if successful
     */
    boolean sendEventsBatch(MessageDto routedMessage);
}
