/*
 * Forwards storage calls to a CoherentStorageManager obtained for a context and user id, and acts
 * as the single process-wide IStorage. Its only logic of its own turns a StorageConfig into the
 * list of types the manager skips when checksumming. The constructor applies the null config, so
 * primitive types are excluded from the start.
 */
package com.renvifen.core.storage;

import android.content.Context;

import com.cydero.coherentstorage.CoherentStorageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StorageProxy implements IStorage {
    private final CoherentStorageManager manager;
    /**
     * Created lazily by getInstance and kept in a static field from then on.
     */
    private static StorageProxy INSTANCE;

    private StorageProxy(Context context, String userId) {
        manager = CoherentStorageManager.getInstance(context, userId);

        setStorageConfig(null);
    }

    /**
     * Only the first call builds the instance. Later calls return it unchanged and their context
     * and user id have no effect, so passing a different user id does not switch the underlying
     * manager.
     */
    public static IStorage getInstance(Context aContext, String aUserId) {
        if (null == INSTANCE) {
            INSTANCE = new StorageProxy(aContext, aUserId);
        }

        return INSTANCE;
    }

    @Override
    public void clearAllCaches() {
        manager.clearAllCaches();
    }

    @Override
    public <T extends Serializable> void clearData(@NotNull Class<T> type) {
        manager.clearData(type);
    }

    @Override
    public void clearAllDiskData() {
        manager.clearAllDiskData();
    }

    @Override
    @Nullable
    public <T> T get(long id, @NotNull Class<T> type) {
        return manager.get(id, type);
    }

    @Override
    @NotNull
    public <T> List<T> getAll(@NotNull Class<T> type) {
        return manager.getAll(type);
    }
        
    /**
     * Any mode other than ERROR_MODE_ERROR_IF_CACHE_MISS turns the error-on-miss behaviour off.
     */
    @Override
    public void setErrorMode(@NotNull ErrorMode errorMode) {
        manager.setErrorIfCacheMiss(errorMode == ErrorMode.ERROR_MODE_ERROR_IF_CACHE_MISS);
    }

    @Override
    @Nullable
    public <T> T get(@NotNull String key, @NotNull Class<T> type) {
        return manager.get(key, type);
    }

    @Override
    public <T> void delete(@NotNull String key, @NotNull Class<T> type) {
        manager.delete(key, type);
    }

    @Override
    public <T extends Serializable> void put(long id, @NotNull T value) {
        manager.put(id, value);
    }

    @Override
    public <T extends Serializable> void putAll(@NotNull Map<String, T> dataMap) {
        manager.putAll(dataMap);
    }

    @Override
    public <T extends Serializable> void put(@NotNull String key, @NotNull T value) {
        manager.put(key, value);
    }

    @Override
    public <T> void putInMemoryOnly(@NotNull String key, @NotNull T value) {
        manager.putInMemoryOnly(key, value);
    }

    @Override
    public <T> void putInMemoryOnly(long id, @NotNull T value) {
        manager.putInMemoryOnly(id, value);
    }

    @Override
    public void clearAllData() {
        manager.clearAllData();
    }

    @Override
    public void onLowMemory() {
        manager.onLowMemory();
    }


    @Override
    public void setStorageConfig(@Nullable StorageConfig storageConfig) {
        // Hands the manager the list rebuilt from this config, so passing null goes back to
        // excluding exactly the primitive types.
        List<Class<?>> excludedTypeList = buildExcludedTypesList(storageConfig);

        manager.setExcludedTypes(excludedTypeList);
    }

    /**
     * Example: a config returning {A.class} with checksumPrimitiveTypes() false yields A followed
     * by all PRIMITIVE_TYPES; with it true, the list is just A. A null array of custom types adds
     * nothing, so null types with primitives checksummed yield an empty list.
     */
    @NotNull
    private List<Class<?>> buildExcludedTypesList(@Nullable StorageConfig storageConfig) {
        List<Class<?>> excludedTypeList = new ArrayList<Class<?>>();

        // without a storage config, checksums are skipped for all primitive types
        if (null == storageConfig){
            excludedTypeList.addAll(PRIMITIVE_TYPES);

            return excludedTypeList;
        }

        // add custom types to excluded list
        Class<?>[] excludedTypes = storageConfig.checksumExcludedTypes();
        if (null != excludedTypes) {
            excludedTypeList.addAll(Arrays.asList(excludedTypes));
        }

        // if the client app doesnt want checksum on primitives, then add all primitive types to the excluded list
        if (!storageConfig.checksumPrimitiveTypes()) {
            excludedTypeList.addAll(PRIMITIVE_TYPES);
        }

        return excludedTypeList;
    }
}
