package com.cydero.analytics.queue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an object to bytes and reads it back.
 */
public interface Converter<T> {
  void toStream(T item, OutputStream outputStream) throws IOException;

  T from(InputStream inputStream) throws IOException;
}
