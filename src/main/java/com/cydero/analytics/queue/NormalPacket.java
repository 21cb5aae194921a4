/*
 * Pairs a value with a byte size given by the caller; both are fixed at construction and returned
 * unchanged.
 */
package com.cydero.analytics.queue;

public class NormalPacket<T> implements Packet<T> {
  private final T object;
  private final long sizeInBytes;

  public NormalPacket(T object, long sizeInBytes) {
    this.object = object;
    this.sizeInBytes = sizeInBytes;
  }

  @Override
  public T getObject() {
    return object;
  }

  @Override
  public long getSizeInBytes() {
    return sizeInBytes;
  }
}
