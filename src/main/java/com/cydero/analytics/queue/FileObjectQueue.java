/*
 * Keeps a first-in-first-out queue of objects in one file, with the encoded bytes of each record
 * also held in memory. The constructor loads the records already in the file or creates an empty
 * file. add encodes through the converter and appends one record. peekUpTo decodes a head of the
 * queue from memory without removing it. removeFirst drops records and writes the remainder to a
 * temporary file that replaces the original. The mutating and reading methods are synchronized on
 * the queue, so the file and the list change together.
 */
package com.cydero.analytics.queue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * FIFO kept in a file as records of [int length][bytes], so queued objects survive a restart. The
 * records are also held in memory; a removal rewrites the file.
 */
public class FileObjectQueue<T> implements ObjectQueue<T> {

  @NotNull private final File file;
  @NotNull private final Converter<T> converter;
  /**
   * The records in file order; size, sizeInBytes and peekUpTo read only this list, never the file.
   */
  private final LinkedList<byte[]> records = new LinkedList<>();

  public FileObjectQueue(@NotNull File file, @NotNull Converter<T> converter) throws IOException {
    this.file = file;
    this.converter = converter;
    if (file.exists()) {
      try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
        while (true) {
          int length;
          try {
            length = in.readInt();
          } catch (EOFException end) {
            break;
          }
          byte[] record = new byte[length];
          // Running out of data exactly at a length prefix ends the load cleanly. A record body
          // cut short instead makes readFully throw EOFException out of the constructor.
          in.readFully(record);
          records.add(record);
        }
      }
    } else {
      File parent = file.getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      // Writes an empty file so that the appends in add have a file to extend.
      rewrite();
    }
  }

  @Override
  public synchronized void add(T item) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    converter.toStream(item, bytes);
    byte[] record = bytes.toByteArray();
    // The file is appended before the record joins the list, so a failed write leaves memory
    // unchanged.
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file, true))) {
      out.writeInt(record.length);
      out.write(record);
    }
    records.add(record);
  }

  @Override
  public synchronized int size() {
    return records.size();
  }

  @Override
  public synchronized void removeFirst(int count) throws IOException {
    // count may equal the size, which empties the queue; a count of zero still rewrites the file.
    if (count < 0 || count > records.size()) {
      throw new ArrayIndexOutOfBoundsException("Requested index " + count + " but queue has " + records.size());
    }
    for (int i = 0; i < count; i++) {
      records.removeFirst();
    }
    rewrite();
  }

  @Override
  public void close() {
  }

  @Override
  public synchronized long sizeInBytes() {
    long size = 0;
    for (byte[] record : records) {
      size += record.length;
    }
    return size;
  }

  @Override
  @Nullable
  public synchronized Packet<List<T>> peekUpTo(long maxSizeInBytes) throws IOException {
    List<T> items = new ArrayList<>();
    long size = 0;
    for (byte[] record : records) {
      // Stops at the first record that would overflow. For example, records of 10, 20 and 5 bytes
      // with a limit of 25 give only the first item, with size 10, even though the 5-byte record
      // alone would fit.
      if (size + record.length > maxSizeInBytes) {
        if (items.isEmpty()) {
          return null;
        }
        break;
      }
      items.add(converter.from(new ByteArrayInputStream(record)));
      size += record.length;
    }
    return new NormalPacket<List<T>>(items, size);
  }

  private void rewrite() throws IOException {
    File tmp = new File(file.getPath() + ".tmp");
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
      for (byte[] record : records) {
        out.writeInt(record.length);
        out.write(record);
      }
    }
    // A failure while writing the temporary file leaves the old file whole, because the file is
    // replaced only by this rename.
    if (!tmp.renameTo(file)) {
      throw new IOException("Could not replace " + file);
    }
  }

  @Override
  public String toString() {
    return "FileObjectQueue{" + file + "}";
  }
}
