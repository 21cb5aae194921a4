/*
 * Typed key-value store for ad keywords. Booleans, ints, longs, strings and their arrays are put
 * by key and read back, and the primitive getters take defaults. The store can render its contents
 * as a MoPub keyword string and notify registered listeners of updates by key.
 */
package com.cydero.ads.utils.keywords;

public interface KeywordStore {
    void put(String key, boolean value);

    void put(String key, int value);

    void put(String key, long value);

    void put(String key, String value);

    void put(String key, boolean[] value);

    void put(String key, int[] value);

    void put(String key, long[] value);

    void put(String key, String[] value);

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key);

    boolean[] getBooleanArray(String key);

    int[] getIntArray(String key);

    long[] getLongArray(String key);

    String[] getStringArray(String key);

    String toMopubString();

    void addUpdateListener(KeywordStoreUpdateListener listener);

    void removeUpdateListener(KeywordStoreUpdateListener listener);
}
