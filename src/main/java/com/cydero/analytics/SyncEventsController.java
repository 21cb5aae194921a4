/*
 * Buffers analytics events in one queue per EventPriority and uploads them in size-limited
 * batches. Queues are kept in a map ordered by descending priority value and copied into
 * queuesArray, which flush, size and purge walk through EventQueueIteratorImpl. A flush needs a
 * device token and a connection; it sends each batch with retries and removes it from its queue
 * only after a successful send. Purge walks the queues in reverse order and drops batches until
 * the total bytes fit the cache limit.
 */
package com.cydero.analytics;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.model.EventPriority;
import com.cydero.analytics.model.MessageDto;
import com.cydero.analytics.queue.EventDtoConverter;
import com.cydero.analytics.queue.FileObjectQueue;
import com.cydero.analytics.queue.InMemoryObjectQueue;
import com.cydero.analytics.queue.ObjectQueue;
import com.cydero.analytics.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SyncEventsController implements EventsController {
    @NotNull
    private final SortedMap<EventPriority, ObjectQueue<EventDto>>  eventQueues = new TreeMap<>(new Comparator<EventPriority>() {
        @Override
        public int compare(EventPriority lhs, EventPriority rhs) {
            return rhs.getValue() - lhs.getValue();
        }
    });

    @NotNull
    private final EventsDuplicatesRemover eventsDuplicatesRemover;
    @NotNull
    private final DeviceTokenProvider deviceTokenProvider;
    @NotNull
    private final DeviceStatus deviceStatus;
    @NotNull
    private final Settings settings;
    @NotNull
    private final AnalyticsApi api;
    @NotNull
    private final SequenceCounter sequenceCounter;

    /**
     * A snapshot of the map's values in comparator order, built once in internalInit; queues added
     * to the map afterwards would not appear here.
     */
    private ObjectQueue<EventDto>[] queuesArray;

    public SyncEventsController(@NotNull Settings settings,
                                @NotNull DeviceTokenProvider deviceTokenProvider,
                                @NotNull AnalyticsApi api,
                                @NotNull DeviceStatus deviceStatus,
                                @NotNull SequenceCounter sequenceCounter) {
        super();
        this.deviceTokenProvider = deviceTokenProvider;
        this.deviceStatus = deviceStatus;
        this.settings = settings;
        this.api = api;
        this.sequenceCounter = sequenceCounter;
        // Must run after settings is assigned, because newEventQueue reads
        // settings.bufferFolder().
        this.internalInit();
        this.eventsDuplicatesRemover = new EventsDuplicatesRemoverImpl();
    }

    @Override
    public void queue(@NotNull EventDto eventDto) {
        this.internalQueue(eventDto);
    }

    @Override
    public void flush() {
        this.internalFlush();
    }

    @Override
    public void purge() {
        this.internalPurge();
    }

    @Override
    public int size() {
        return new EventQueueIteratorImpl(this.queuesArray).size();
    }

    void internalInit() {
        //Build the event queues
        for (EventPriority eventPriority : EventPriority.values()) {
            // The containsKey check lets a repeated internalInit call keep the existing queues
            // instead of reopening their files.
            if (!this.eventQueues.containsKey(eventPriority)) {
                this.eventQueues.put(eventPriority, this.newEventQueue(eventPriority));
            }
        }

        this.queuesArray = this.eventQueues.values().toArray(new ObjectQueue[this.eventQueues.size()]);
    }

    void internalQueue(@NotNull EventDto eventDto) {
        final EventPriority eventPriority = eventDto.getPriority();
        // internalInit created a queue for every EventPriority value, so this lookup finds one for
        // any enum priority.
        final ObjectQueue<EventDto> eventQueue = this.eventQueues.get(eventPriority);

        try {
            eventQueue.add(eventDto);
        } catch (IOException e) {
            // A failed write is only logged, so the event is dropped and the caller is not told.
            LogUtils.logException(e);
        }
    }

    void internalFlush() {
        final String deviceToken = this.deviceTokenProvider.getDeviceToken();

        if (deviceToken == null) {
            LogUtils.log("Device token was null. Not flushing...");
            return; // No device token, can't send anything.
        }

        // Batches are bounded by settings.getMaxBatchSizeInBytes(), which already subtracts the
        // 84-byte envelope.
        final EventQueueIterator eventsIterator = new EventQueueIteratorImpl(this.settings.getMaxBatchSizeInBytes(), this.queuesArray);

        flush:
        for (List<EventDto> batchEvents : eventsIterator) {
            if (!this.deviceStatus.isConnected()) {
                LogUtils.log("Device is not connected. Aborting flush.");
                break;
            }

            if (batchEvents.isEmpty()) {
                LogUtils.log("Iterator returned an empty list. Aborting flush.");
                break;
            }

            LogUtils.log("Flushing %s events", batchEvents.size());

            // The message, including its random session UUID, is built once per batch, so every
            // retry resends the same session and sequence.
            final MessageDto message = buildMessageDto(deviceToken, batchEvents, this.sequenceCounter.get());
            boolean flushed;
            int currentTry = 1;
            int maxFlushTries = this.settings.getMaxFlushRetries();

            // One initial send followed by up to maxFlushTries retries.
            while (!(flushed = this.api.sendEventsBatch(message)) && (currentTry <= maxFlushTries)) {
                if (!this.deviceStatus.isConnected()) {
                    LogUtils.log("Device is not connected. Aborting flush.");
                    break flush;
                }

                LogUtils.log("Retrying to send batch %d/%d", currentTry, maxFlushTries);

                currentTry++;
                // Restores the interrupt flag before leaving, so code up the stack can still see
                // the interruption.
                try { Thread.sleep(5_000L); } catch (InterruptedException e) { Thread.currentThread().interrupt(); break flush; };
            }

            if (!flushed) {
                //Give up flushing, we already did our bests efforts. We will try next time.
                break flush;
            }

            // Runs only after a successful send, so a failed batch stays queued for the next
            // flush.
            eventsIterator.remove(); // Remove queue the data we just flushed.

            LogUtils.log("Flushed %s events; %s left", batchEvents.size(), eventsIterator.size());

            // Advanced only after a success, so a batch that failed is later sent again with the
            // same sequence number.
            this.sequenceCounter.incrementAndGet();
        }
    }

    /**
     * Removes events from the end of the queues until the total size of all the queues is
     * less than or equal to the maximum allowed size.
     *
     */
    void internalPurge() {
        // The array is cloned before reversing, so queuesArray keeps its high-priority-first
        // order; the purge uses low-value queues first.
        final ObjectQueue<EventDto>[] reversedQueues = this.queuesArray.clone();
        Collections.reverse(Arrays.asList(reversedQueues));

        long maxCacheSizeInBytes = this.settings.getMaxCacheSizeInBytes();
        long cacheSizeInBytes = sizeInBytes(reversedQueues);

        while (cacheSizeInBytes > maxCacheSizeInBytes) {
            final long bytesToRemove = cacheSizeInBytes - maxCacheSizeInBytes;
            // The current overage is passed as the iterator's byte limit, and the total is
            // recomputed after each removal until it fits.
            final EventQueueIterator iterator = new EventQueueIteratorImpl(bytesToRemove, reversedQueues);

            iterator.next();
            iterator.remove();
            cacheSizeInBytes = sizeInBytes(reversedQueues);
        }
    }

    @NotNull
    private MessageDto buildMessageDto(String deviceToken, List<EventDto> events, int sequence) {
        MessageDto messageDto = new MessageDto();

        messageDto.setBuildType(this.settings.getBuildType());
        messageDto.setDeviceToken(deviceToken);
        messageDto.setSequence(sequence);
        messageDto.setSession(UUID.randomUUID().toString());
        messageDto.setEvents(this.eventsDuplicatesRemover.removeDuplicates(events));

        return messageDto;
    }

    private ObjectQueue<EventDto> newEventQueue(@NotNull EventPriority priority) {
        // The file name is the priority value followed by "analytics.events", so a value of 2
        // gives "2analytics.events".
        final File queueFile = new File(this.settings.bufferFolder(), priority.getValue() + "analytics.events");
        ObjectQueue<EventDto> eventsQueue;

        // may fail to load a file
        try {
            eventsQueue = new FileObjectQueue<>(queueFile, new EventDtoConverter());
        } catch (Exception e) {
            // If the file queue cannot be opened, events for that priority are kept only in this
            // in-memory queue.
            eventsQueue = new InMemoryObjectQueue<>();
        }

        return eventsQueue;
    }

    private static long sizeInBytes(@Nullable ObjectQueue<EventDto> queues[]) {
        if(queues == null || queues.length == 0) {
            // A null or empty array is rejected; the constructor always fills queuesArray with one
            // queue per priority.
            throw new NullPointerException("Event queues cannot be empty");
        }

        long result = 0;

        for (ObjectQueue<EventDto> queue : queues) {
            try {
                result += queue.sizeInBytes();
            } catch (IOException e) {
                // A queue whose size cannot be read adds 0, so the total can be lower than the
                // real bytes on disk.
                LogUtils.logException(e, "Failed to read events size from queue " + queue);
            }
        }

        return result;
    }
}
