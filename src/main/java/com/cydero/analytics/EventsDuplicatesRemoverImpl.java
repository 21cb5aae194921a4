/*
 * Compacts a list of events by linking each one to another event of the same type and name with
 * which it shares the most property keys. A linked event is then stripped of its name and of every
 * property whose value it would inherit unchanged along its chain of links. removeDuplicates works
 * on clones, so the input events stay untouched, and each clone's link is its duplicate index into
 * the returned list. findDuplicatedInList picks a link for each new event, updateDuplicates lets
 * older events relink to it, and isNotCyclicDependency keeps links from forming a loop.
 */
package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.util.PrimitiveDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EventsDuplicatesRemoverImpl implements EventsDuplicatesRemover {

    /**
     * A sentinel that equals only itself, so a null inherited value never matches a stored
     * property and never causes its removal.
     */
    private static final Object EMPTY = new Object();


    /**
     * Marks an event with no link; it is replaced by 0 at the end for events that keep their name.
     */
    private static final int INVALID_INDEX = Integer.MIN_VALUE;

    @NotNull
    @Override
    public List<EventDto> removeDuplicates(@NotNull List<EventDto> eventDtoList) {
        List<EventDto> newList = new ArrayList<>();

        //initializing duplicateIndexes
        for (EventDto eventDto : eventDtoList) {
            // Null entries are dropped from the result.
            if (eventDto == null) {
                continue;
            }

            EventDto clone = cloneEvent(eventDto);
            if (newList.isEmpty()) {
                newList.add(clone);
                continue;
            }

            // The link is chosen before the clone is added, so the scan can never pick the clone
            // itself.
            findDuplicatedInList(newList, clone);
            newList.add(clone);
            int newEventIndex = newList.size() - 1;

            // Each earlier event may relink to the new one when it shares more keys with it than
            // with its present link.
            for (int i = 0; i < newEventIndex; ++i) {
                updateDuplicates(newList, i, newEventIndex);
            }
        }

        // Worked example: E0 "buy" {a=1,b=2} and E1 "buy" {a=1,b=3}. E1 links to index 0 through
        // two shared keys, and E0 cannot link back because that would form a loop. Here E1 loses
        // its name and a=1 and keeps only b=3.
        for (EventDto eventDto : newList) {

            if (eventDto.getDuplicateIndex() != INVALID_INDEX) {
                eventDto.setName(null);

                PrimitiveDictionary properties = eventDto.getProperties();
                Set<Map.Entry<String, Object>> allInherited = getInheritedProperties(newList, eventDto.getDuplicateIndex());

                for (Map.Entry<String, Object> inheritedProperty : allInherited) {
                    String key = inheritedProperty.getKey();
                    Object val = inheritedProperty.getValue();

                    // Only keys whose stored value equals the inherited one are removed; a
                    // differing value stays so that it overrides the ancestor's value.
                    if (valOrEmpty(val).equals(properties.get(key))) {
                        properties.remove(key);
                    }
                }

            }
        }

        // Events that kept their name have no link, and their duplicate index becomes 0.
        for (EventDto eventDto : newList) {
            if (eventDto.getName() != null) {
                eventDto.setDuplicateIndex(0);
            }
        }

        return newList;
    }

    @NotNull
    private Set<Map.Entry<String, Object>> getInheritedProperties(@NotNull List<EventDto> newList, int duplicateIndex) {
        Map<String, Object> result = new HashMap<>();
        EventDto event;

        // limit caps the walk at list size plus one steps, which ends the loop even if the links
        // form a cycle.
        int limit = 0;
        do {
            event = newList.get(duplicateIndex);
            // The nearest ancestor's value for a key wins over values further up the chain.
            for (Map.Entry<String, Object> entry : event.getProperties().entrySet()) {
                if (!result.containsKey(entry.getKey())) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
            if (event.getDuplicateIndex() == INVALID_INDEX)
                break;

            duplicateIndex = event.getDuplicateIndex();
            ++limit;
        } while (limit <= newList.size());

        return result.entrySet();
    }

    /**
     * A tie keeps the earliest index, because only a strictly larger count replaces the best one;
     * if no event shares a key, the new event stays unlinked.
     */
    private void findDuplicatedInList(@NotNull List<EventDto> newList, @NotNull EventDto newEvent) {
        int maxKeys = 0;
        int duplicateIndex = INVALID_INDEX;

        for (int i = 0; i < newList.size(); ++i) {
            EventDto anotherEvent = newList.get(i);
            if (ignore(newEvent, anotherEvent)) {
                continue;
            }

            PrimitiveDictionary anotherProperties = anotherEvent.getProperties();
            int same = commonKeysCount(newEvent.getProperties(), anotherProperties);

            if (same > maxKeys) {
                maxKeys = same;
                duplicateIndex = i;
            }
        }

        if (duplicateIndex != INVALID_INDEX && isNotCyclicDependency(newList, newEvent, duplicateIndex)) {
            newEvent.setDuplicateIndex(duplicateIndex);
        }
    }

    private void updateDuplicates(@NotNull List<EventDto> newList, int currentEventIndex, int newEventIndex) {
        EventDto current = newList.get(currentEventIndex);
        EventDto newEvent = newList.get(newEventIndex);

        if (ignore(current, newEvent)) {
            return;
        }

        // The key count shared with the current link is the bar the new event has to beat.
        int duplicateOfCurrentEventIndex = current.getDuplicateIndex();
        int maxKeys = 0;

        if (duplicateOfCurrentEventIndex != INVALID_INDEX) {
            EventDto duplicateOfCurrentEvent = newList.get(duplicateOfCurrentEventIndex);
            maxKeys = commonKeysCount(current.getProperties(), duplicateOfCurrentEvent.getProperties());
        }

        int same = commonKeysCount(current.getProperties(), newEvent.getProperties());
        if (same > maxKeys && isNotCyclicDependency(newList, current, newEventIndex)) {
            current.setDuplicateIndex(newEventIndex);
        }
    }

    /**
     * Walks the link chain from duplicateIndex and returns false if it reaches current, because
     * linking current there would close a loop.
     */
    private boolean isNotCyclicDependency(@NotNull List<EventDto> newList, EventDto current, int duplicateIndex) {
        EventDto currentUp = null;

        do {
            currentUp = newList.get(duplicateIndex);
            if (currentUp == current) {
                return false;
            }

            duplicateIndex = currentUp.getDuplicateIndex();
        } while (duplicateIndex != INVALID_INDEX);

        return true;
    }

    /**
     * The copy gets no link; the source's duplicate index is not carried over.
     */
    @NotNull
    private EventDto cloneEvent(@NotNull EventDto eventDto) {
        EventDto clone = new EventDto();
        clone.setDuplicateIndex(INVALID_INDEX);
        clone.setName(eventDto.getName());
        clone.setEventType(eventDto.getEventType());
        clone.setTime(eventDto.getTime());
        clone.setPriority(eventDto.getPriority());
        PrimitiveDictionary newProps = clone.getProperties();
        newProps.putAll(eventDto.getProperties());
        return clone;
    }

    /**
     * Events are compared only with others of the same type and name, and never with themselves.
     */
    private boolean ignore(@NotNull EventDto eventDto1, @NotNull EventDto eventDto2) {
        return eventDto2 == eventDto1 //ignoring same object
                || eventDto2.getEventType() != eventDto1.getEventType() //ignoring if they are not the same type
                || !eventDto2.getName().equals(eventDto1.getName()); //ignoring if they are different name
    }

    /**
     * Counts the keys both dictionaries share, but returns zero when either is empty or the
     * candidate has more keys than map; e.g. {a,b,c} against {a,b} gives 2, and against {a,b,c,d}
     * gives 0.
     */
    private int commonKeysCount(@NotNull PrimitiveDictionary map, @NotNull PrimitiveDictionary duplicateMap) {
        if (map.isEmpty() || duplicateMap.isEmpty() || duplicateMap.size() > map.size()) {
            return 0;
        }

        HashSet<String> keys = new HashSet<>(map.keySet());
        keys.retainAll(duplicateMap.keySet());

        return keys.size();
    }

    @NotNull
    private Object valOrEmpty(@Nullable Object val) {
        return val == null ? EMPTY : val;
    }

}
