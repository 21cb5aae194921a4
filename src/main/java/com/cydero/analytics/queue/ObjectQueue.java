package com.cydero.analytics.queue;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * FIFO of objects.
 */
public interface ObjectQueue<T> {
  void add(T item) throws IOException;

  int size() throws IOException;

  void removeFirst(int count) throws IOException;

  void close() throws IOException;

  long sizeInBytes() throws IOException;

  /**
   * The longest head of the queue whose size fits in maxSizeInBytes, or null when the first item
   * alone does not fit.
   */
  @Nullable
  Packet<List<T>> peekUpTo(long maxSizeInBytes) throws IOException;
}
