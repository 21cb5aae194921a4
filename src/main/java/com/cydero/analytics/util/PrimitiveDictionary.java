/*
 * A string-keyed HashMap that writes itself to MessagePack by hand and reads back only primitive
 * values. writeTo builds a flat list of alternating key and value Values and packs it as one map.
 * readFrom reads that map layout back and converts each value by its wire type. Helper getters
 * return string views of entries, and and() allows chained puts.
 */
package com.cydero.analytics.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.msgpack.MessagePackable;
import org.msgpack.annotation.Message;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;
import org.msgpack.type.ValueType;
import org.msgpack.unpacker.Unpacker;

@Message
public class PrimitiveDictionary extends HashMap<String, Object> implements MessagePackable
{
  public PrimitiveDictionary() {
    super();
  }

  public PrimitiveDictionary(Map<? extends String, ?> map) {
    super(map);
  }

  /**
   * Skips null values, so the key keeps any earlier value or stays absent.
   */
  public void putIfNotNull(String key, Object val) {
    if (val != null) {
      put(key, val);
    }
  }

  @Override
  public void writeTo(Packer pk) throws IOException {
    List<Value> objs = new ArrayList<Value>();
    for (Entry<String, Object> entry : entrySet()) {
      // The key is added first, and its value right after it. createMapValue reads the array as
      // consecutive key and value pairs, so this order must hold.
      objs.add(ValueFactory.createRawValue(entry.getKey()));

      Object value = entry.getValue();
      if (value instanceof String) {
        objs.add(ValueFactory.createRawValue((String)value));
      } else if (value instanceof Integer) {
        objs.add(ValueFactory.createIntegerValue((Integer) value));
      } else if (value instanceof Long) {
        objs.add(ValueFactory.createIntegerValue((Long) value));
      } else if (value instanceof Double) {
        // Double and Float both become MessagePack floats, and Integer and Long both become
        // integers.
        objs.add(ValueFactory.createFloatValue((Double) value));
      } else if (value instanceof Float) {
        objs.add(ValueFactory.createFloatValue((Float) value));
      } else if (value instanceof Boolean) {
        objs.add(ValueFactory.createBooleanValue((Boolean) value));
      } else if (value == null) {
        objs.add(ValueFactory.createRawValue());
      } else {
        // Types not listed above are written as their toString text.
        objs.add(ValueFactory.createRawValue(value.toString()));
      }
    }

    pk.write(ValueFactory.createMapValue(objs.toArray(new Value[objs.size()])));
  }

  @Override
  public void readFrom(Unpacker uk) throws IOException {
    // The entry count comes from the map header, and each pass reads one key and then one value.
    final int mapSize = uk.readMapBegin();
    for (int i = 0; i < mapSize; i++) {
      String key = uk.read(String.class);
      ValueType nextVal = uk.getNextType();
      if (nextVal == ValueType.BOOLEAN) {
        Boolean b = uk.readBoolean();
        put(key, b);
      } else if (nextVal == ValueType.FLOAT) {
        // Every float is read back as a Double, even one written from a Float.
        Double f = uk.readDouble();
        put(key, f);
      } else if (nextVal == ValueType.INTEGER) {
        // Longs such as timestamps do not fit readInt; values that fit stay Integers.
        long s = uk.readLong();
        // For example, 42 stays an Integer, while 5000000000 casts to a different int and is
        // stored as a Long.
        put(key, s == (int) s ? (Object) (int) s : s);
      } else if (nextVal == ValueType.NIL) {
        put(key, null);
      } else if (nextVal == ValueType.RAW) {
        // Raw values come back as Strings, including values that were written from toString.
        String s = uk.read(String.class);
        put(key, s);
      }
    }

    // Closes the map that readMapBegin opened, once all entries have been read.
    uk.readMapEnd();
  }

  @NotNull
  public String getString(String key) {
    // A missing key gives the empty string instead of null.
    return getStringOrElse(key, "");
  }

  @NotNull
  public String getStringOrElse(String key, String defaultValue) {
    if (containsKey(key)) {
      // A key that is present but mapped to null yields the text "null", because of
      // String.valueOf.
      return String.valueOf(get(key));
    }

    return defaultValue;
  }

  /**
   * Unlike putIfNotNull, this stores null values too, and it returns the dictionary so calls can
   * be chained.
   */
  public PrimitiveDictionary and(String key, Object val) {
    put(key, val);
    return this;
  }
}
