package com.cydero.analytics.queue;

/**
 * An object together with its size in bytes.
 */
public interface Packet<T> {
  T getObject();

  long getSizeInBytes();
}
