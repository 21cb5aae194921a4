package com.cydero.analytics;

/**
 * Arranges for the queued events to be flushed later.
 */
interface FlushScheduler {
  void schedule();
}
