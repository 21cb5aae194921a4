/*
 * Wraps a single shared MessagePack instance for writing objects to bytes and reading them back.
 * The plain methods throw IOException. The safe variants log through LogUtils and fall back to an
 * empty array or null. sizeInBytes measures an object by fully serializing it.
 */
package com.cydero.analytics.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.Nullable;
import org.msgpack.MessagePack;

public class MsgPackUtil {

  public static final String MSGPACK_CONTENT_TYPE = "application/x-msgpack";

  private static final MessagePack MESSAGE_PACK = new MessagePack();

  public static <T> byte[] serialize(T obj) throws IOException {
    return MESSAGE_PACK.write(obj);
  }

  public static <T> byte[] safeSerialize(T obj) {
    byte[] ret = new byte[0];

    try {
      ret = serialize(obj);
    } catch (IOException e) {
      // Percent signs in the object's text are doubled because logException uses this message as a
      // format pattern.
      LogUtils.logException(e, "Failed to serialize object " + String.valueOf(obj).replace("%", "%%") + ". Returning empty byte.");
    }

    return ret;
  }

  @Nullable
  public static <T> T safeDeserialize(InputStream source, Class<T> clazz) {
    T ret = null;

    try {
      ret = deserialize(source, clazz);
    } catch (IOException e) {
      LogUtils.logException(e, "Failed to deserialize object of type " + clazz + ". Returning null.");
    }

    return ret;
  }

  public static <T> T deserialize(InputStream source, Class<T> clazz) throws IOException {
    return MESSAGE_PACK.read(source, clazz);
  }

  @Nullable
  public static Object safeDeserialize(InputStream source, Type type) {
    try {
      // Only plain Class types are read. Any other Type, such as a parameterized one, returns null
      // without logging.
      if (type instanceof Class) {
        return MESSAGE_PACK.read(source, (Class) type);
      }
    } catch (Exception e) {
      LogUtils.logException(e, "Failed to deserialize object of type " + type + ". Returning null.");
    }

    return null;
  }

  public static long sizeInBytes(@Nullable Object obj) {
    // An object that fails to serialize measures 0, because safeSerialize then returns an empty
    // array.
    return safeSerialize(obj).length;
  }

}
