/*
 * Takes a list of events and returns a list without the duplicates, declared never null.
 */
package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;

import java.util.List;

import org.jetbrains.annotations.NotNull;

interface EventsDuplicatesRemover {
  @NotNull List<EventDto> removeDuplicates(List<EventDto> events);
}
