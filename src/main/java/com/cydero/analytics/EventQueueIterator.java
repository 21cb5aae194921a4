/*
 * Iterates queued events in batches, each a list of EventDto; next is declared never to return
 * null.
 */
package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

interface EventQueueIterator extends Iterator<List<EventDto>>, Iterable<List<EventDto>> {
  int size();
  @NotNull List<EventDto> next();
}
