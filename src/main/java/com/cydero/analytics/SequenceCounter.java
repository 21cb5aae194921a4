package com.cydero.analytics;

/**
 * Sequence number of the batches sent to the collector.
 */
public interface SequenceCounter {
  int get();

  int incrementAndGet();
}
