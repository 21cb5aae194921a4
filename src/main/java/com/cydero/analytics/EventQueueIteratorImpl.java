/*
 * Gathers events from several persistent queues into one list per next() call, keeping a batch's
 * total byte size within a limit when one is set. next() walks the queues in array order and gives
 * each one the byte budget still left. It records in lastNextMarks how many events it took from
 * each queue. remove() then deletes exactly those counts from the queue heads, so a batch is
 * acknowledged only by calling next() and then remove(). hasNext() asks the queues how many events
 * they hold, and the object returns itself as its own Iterable.
 */
package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.queue.ObjectQueue;
import com.cydero.analytics.queue.Packet;
import com.cydero.analytics.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EventQueueIteratorImpl implements EventQueueIterator {

    /**
     * Filled by next() and read by remove(); it is cleared at the start of each next(), so
     * remove() acts only on the latest batch.
     */
    private final Map<ObjectQueue, Integer> lastNextMarks = new HashMap<>();

    @NotNull
    private final ObjectQueue<EventDto>[] eventQueues;

    /**
     * Zero or negative means there is no limit (see maxLimitExists).
     */
    private final long maxBatchSizeInBytes;

    public EventQueueIteratorImpl(long maxBatchSizeInBytes, @Nullable ObjectQueue<EventDto>... eventQueues) {
        // A null varargs array becomes an empty one, so the loops over eventQueues need no null
        // check.
        if (eventQueues == null) {
            eventQueues = new ObjectQueue[0];
        }

        this.maxBatchSizeInBytes = maxBatchSizeInBytes;
        this.eventQueues = eventQueues;
    }

    public EventQueueIteratorImpl(@Nullable ObjectQueue<EventDto>... eventQueues) {
        this(0, eventQueues);
    }

    /**
     * @see Iterator#hasNext()
     */
    @Override
    public boolean hasNext() {
        return size() > 0;
    }

    /**
     * Removes all events that were returned in last {@link Iterator#next() call()}
     */
    @Override
    public void remove() {
        for (Map.Entry<ObjectQueue, Integer> queueIntegerEntry : lastNextMarks.entrySet()) {
            ObjectQueue objectQueue = queueIntegerEntry.getKey();
            Integer numEvents = queueIntegerEntry.getValue();
            try {
                // An IOException on one queue is logged, and the loop goes on to the remaining
                // queues.
                objectQueue.removeFirst(numEvents);
            } catch (IOException e) {
                LogUtils.logException(e, "Failed to remove chunk from event");
            }
        }
    }

    @Override
    @NotNull
    public List<EventDto> next() {
        List<EventDto> list = new ArrayList<>();
        lastNextMarks.clear();

        int totalSize = 0;
        for (ObjectQueue<EventDto> eventQueue : eventQueues) {
            // totalSize grows by each queue's packet size, so later queues get a smaller budget;
            // e.g. with a limit of 1000, if the first queue yields 600 bytes, the second may take
            // up to 400.
            totalSize += milkQueue(eventQueue, list, totalSize);
        }

        return list;
    }

    /**
     * Total number of events in all queues.
     */
    @Override
    public int size() {
        int totalEvents = 0;

        for (ObjectQueue<EventDto> eventQueue : eventQueues) {
            try {
                // A queue that throws is logged and counted as zero, so hasNext() is false when
                // the only non-empty queue fails.
                totalEvents += eventQueue.size();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }

        return totalEvents;
    }

    private long milkQueue(ObjectQueue<EventDto> objectQueue, List<EventDto> eventDtoList, long currentSize) {
        boolean maxLimitExists = maxLimitExists();
        // Without a limit the budget becomes Long.MAX_VALUE.
        long maxChunkSize = maxLimitExists ? maxBatchSizeInBytes - currentSize : Long.MAX_VALUE;

        try {
            Packet<List<EventDto>> packet = objectQueue.peekUpTo(maxChunkSize);

            if (packet == null) {
                // A null packet, with nothing yet in the batch and events still in the queue,
                // means the head event alone exceeds the whole budget; removing it stops it from
                // blocking every later batch. When the batch already holds events, the queue is
                // just skipped for this call.
                if (maxLimitExists && currentSize == 0 && objectQueue.size() > 0) {
                    LogUtils.log("Dropping event since it's bigger than maximum current size %d", maxChunkSize);
                    objectQueue.removeFirst(1);
                }
                return 0;
            }

            List<EventDto> eventDtos = packet.getObject();
            eventDtoList.addAll(eventDtos);
            lastNextMarks.put(objectQueue, eventDtos.size());

            return packet.getSizeInBytes();

        } catch (Exception e) {
            LogUtils.logException(e, "Failed to get events from queue " + objectQueue);
            return 0L;
        }
    }

    private boolean maxLimitExists() {
        return maxBatchSizeInBytes > 0;
    }


    @Override
    @NotNull
    public Iterator<List<EventDto>> iterator() {
        return this;
    }

}
