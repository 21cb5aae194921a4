/*
 * Contract for queuing events and for flushing or purging them; size exists for tests.
 */
package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;

interface EventsController {
  void queue(EventDto event);

  @VisibleForTesting
  int size();

  void flush();

  void purge();
}
