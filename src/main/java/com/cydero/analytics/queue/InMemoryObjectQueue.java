/*
 * Holds queued items in a LinkedList in memory, adding at the tail and removing from the head.
 * Sizes are measured by serializing items with MessagePack. peekUpTo returns the longest leading
 * run of items whose summed size fits a byte limit, without removing them, and removeFirst then
 * drops that many. close has nothing to release.
 */
package com.cydero.analytics.queue;

import com.cydero.analytics.util.MsgPackUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InMemoryObjectQueue<T> implements ObjectQueue<T> {

  @NotNull private final LinkedList<T> items;

  public InMemoryObjectQueue() {
    items = new LinkedList<T>();
  }

  @Override
  public void add(T item) {
    items.addLast(item);
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public void removeFirst(int count) {
    // A count of 0 removes nothing. A negative count, or one larger than size, throws before any
    // removal, so the queue is left unchanged.
    if (count < 0 || count > items.size()) {
      throw new ArrayIndexOutOfBoundsException("Requested index " + count + " but list has "
                                               + items.size());
    }

    synchronized (items) {
      for (int i = 0; i < count; i++) {
        items.removeFirst();
      }
    }
  }

  @Override
  public void close() throws IOException {

  }

  @Override
  public long sizeInBytes() throws IOException {
    long sizeInBytes = 0;

    for (T item : items) {
      sizeInBytes += MsgPackUtil.sizeInBytes(item);
    }

    return sizeInBytes;
  }

  @Override
  @Nullable
  public Packet<List<T>> peekUpTo(long maxSizeInBytes) {
    List<T> ret = null;
    long sizeInBytes = 0;

    for (T item : items) {
      // Each item is serialized again here to get its size. For example, items of 10, 20 and 30
      // bytes with a limit of 35 give the first two, totalling 30.
      long sizeAfterAdding = MsgPackUtil.sizeInBytes(item) + sizeInBytes;
      if (sizeAfterAdding <= maxSizeInBytes) {
        if (ret == null) {
          ret = new ArrayList<T>();
        }

        ret.add(item);
        sizeInBytes = sizeAfterAdding;
      } else if (ret == null) { // The first item can't satisfy the size constraint, so terminate right here.
        return null;
      } else {
        break;
      }
    }

    // On an empty queue the loop never runs, so the packet holds a null list and a size of 0.
    return new NormalPacket<List<T>>(ret, sizeInBytes);
  }
}
