/*
 * Declares a store for typed objects keyed by long or String, with memory caches and disk data
 * that can be cleared separately. Writes can go to memory only, an error mode is set at runtime,
 * and a StorageConfig decides which types are checksummed.
 */
package com.renvifen.core.storage;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IStorage {

    /**
     * Holds the primitive and boxed int, boolean, long and float classes in a fixed-size list from
     * Arrays.asList.
     */
    public static List<? extends Class<?>> PRIMITIVE_TYPES =
        Arrays.asList(
            int.class, Integer.class,
            boolean.class, Boolean.class,
            long.class, Long.class,
            float.class, Float.class
        );

    public enum ErrorMode {
        ERROR_MODE_NORMAL,
        ERROR_MODE_ERROR_IF_CACHE_MISS
    }

    public interface StorageConfig {
        public Class<?>[] checksumExcludedTypes();
        public boolean checksumPrimitiveTypes();
    }

    public void clearAllCaches();

    public <T extends Serializable> void clearData(Class<T> clazz);

    public void clearAllDiskData();

    /**
     * Result is annotated nullable, so callers must check it.
     */
    @Nullable
    public <T> T get(long key, Class<T> clazz);

    /**
     * Annotated not-null, so callers can iterate without a null check.
     */
    @NotNull
    public <T> List<T> getAll(Class<T> clazz);

    public void setErrorMode(ErrorMode errorMode);

    @Nullable
    public <T> T get(String key, Class<T> clazz);

    public <T> void delete(String key, Class<T> clazz);

    public <T extends Serializable> void put(long key, T data);

    public <T extends Serializable> void putAll(Map<String, T> data);

    public <T extends Serializable> void put(String key, T data);

    public <T> void putInMemoryOnly(String key, T data);

    public <T> void putInMemoryOnly(long key, T data);

    public void clearAllData();

    public void onLowMemory();

    public void setStorageConfig(final StorageConfig config);
}
