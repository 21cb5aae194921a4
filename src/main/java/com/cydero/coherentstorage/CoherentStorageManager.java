package com.cydero.coherentstorage;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Singleton instance of {@link CoherentStorageManager} allowing put and get operations
 * for objects that implement {@link Serializable}.
 *
 */
public class CoherentStorageManager {

    /**
     * Tag used to log messages to the Log.
     */
    public static final String TAG = CoherentStorageManager.class.getCanonicalName();

    /**
     * Because the work queue is unbounded, the pool never grows past CORE_POOL_SIZE threads; extra
     * tasks wait in the queue.
     */
    private static final int KEEP_ALIVE = 10;
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 20;

    public static final int DEFAULT_CACHE_SIZE = 60;
    private static CoherentStorageManager instance;
    private static Context mContext;

    private Map<Class<?>, CoherentStorage> coherentStorageMap;
    private ThreadPoolExecutor sExecutor;
    private String salt;
    private List<Class<?>> excludedTypesList;
    private boolean errorIfCacheMiss;

    private CoherentStorageManager(Context context, String salt) {

        mContext = context;
        this.salt = salt;
        coherentStorageMap = new HashMap<>();

        final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        // A single thread runs the writes, so puts reach disk in the order they were issued.
        sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, workQueue);

        // Core threads also exit after KEEP_ALIVE idle seconds, so no threads remain when the
        // queue is idle.
        sExecutor.allowCoreThreadTimeOut(true);

    }

    /**
     * The very first time this method is called, it creates the instance from the passed
     * Android Context and salt; later calls return that instance.
     *
     * @param context - An Android context
     * @return - Singleton instance of CoherentStorageManager
     */
    @NotNull
    public static CoherentStorageManager getInstance(Context context, String salt) {

        // Later calls ignore context and salt and return the first instance.
        if (instance == null) {
            instance = new CoherentStorageManager(context, salt);
        }

        return instance;
    }

    /**
     * Insert a serializable object into LRUCache and then into disk storage. Allows you to
     * retrieve the object associated with the supplied key.
     */
    public <T extends Serializable> void put(String key, T value) {

        // Storage is picked by the runtime class of value, not by T. A subclass instance is stored
        // apart from its declared type, and get must pass that exact class. A null value throws
        // NullPointerException.
        CoherentStorage<T> coherentStorage = getCoherentStorage(value.getClass());

        Runnable run = coherentStorage.put(key, value);

        addToWorkerQueue(run);
    }

    /**
     * Same as method put(String key, Serializable value), but simplifies
     * creating keys.
     */
    public <T extends Serializable> void put(long key, T value) {
        put(String.valueOf(key), value);
    }

    /**
     * Insert an object that need not be Serializable into the storage for its type.
     * Allows you to retrieve the object associated with the supplied key.
     */
    public <T> void putInMemoryOnly(String key, T value) {

        // Like put, this caches the value and queues a disk write. For a non-Serializable value,
        // serialization throws NotSerializableException, which is logged.
        CoherentStorage<T> coherentStorage = getCoherentStorage(value.getClass());

        Runnable run = coherentStorage.put(key, value);

        addToWorkerQueue(run);
    }

    /**
     * Same as method putInMemoryOnly (String key, Serializable value), but simplifies
     * creating keys.
     */
    public <T> void putInMemoryOnly(long key, T value) {
        putInMemoryOnly(String.valueOf(key), value);
    }

    public <T extends Serializable> void putAll(final Map<String,T> map) {
        // Values are grouped by their runtime class, and each group is written to the storage for
        // that class. An empty map does nothing.
        Map<Class<?>, Map<String, T>> byType = new HashMap<>();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            Map<String, T> group = byType.get(entry.getValue().getClass());
            if (group == null) {
                group = new HashMap<>();
                byType.put(entry.getValue().getClass(), group);
            }
            group.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Class<?>, Map<String, T>> groupEntry : byType.entrySet()) {
            CoherentStorage<T> coherentStorage = getCoherentStorage(groupEntry.getKey());
            Runnable run = coherentStorage.putAll(groupEntry.getValue());
            addToWorkerQueue(run);
        }
    }

    /**
     * Get the Serializable object associated with supplied key from long,
     * or null if the key wasn't found.
     */
    @Nullable
    public <T> T get(long key, Class<T> type) {
        return get(Long.toString(key), type);
    }

    /**
     * Get the Serializable object associated with supplied key,
     * or null if the key wasn't found.
     */
    @Nullable
    public <T> T get(String key, Class<T> type) {

        CoherentStorage<T> coherentStorage = getCoherentStorage(type);

        T value = null;
        try {
            // Return T if value exists
            value = coherentStorage.get(key);

        } catch (ChecksumMismatchException e) {
            // A checksum mismatch is logged and reported to the caller as null, the same as a
            // missing key.
            Timber.e(e,"Checksum Mismatch Exception");
        }

        return value;
    }

    @NotNull
    public <T> List<T> getAll(Class<T> type) {
        List<T> tList = this.<T>getCoherentStorage(type).getAll();

        if(tList == null) {
            tList = new ArrayList<>();
        }
        return tList;
    }

    public <T> void delete(String key, Class<T> type) {
        getCoherentStorage(type).delete(key);
    }

    void addToWorkerQueue(Runnable run) {
        sExecutor.execute(run);
    }

    /**
     * Use to change behavior of the cache so that if there is a
     * cache miss, an exception is thrown.
     */
    public void setErrorIfCacheMiss(boolean b) {

        // Storages created so far are changed; storages created later take the same setting.
        errorIfCacheMiss = b;
        for (Class<?> type : coherentStorageMap.keySet()) {

            CoherentStorage coherentStorage = coherentStorageMap.get(type);
            coherentStorage.setErrorIfCacheMiss(b);

        }
    }

    /**
     * This will clear all caches for this manager, but leave on disk
     * versions for reload via cache miss.
     */
    public void clearAllCaches() {

        // Like the other bulk operations below, this reaches only types whose storage was created
        // since this instance was built.
        for (Class<?> type : coherentStorageMap.keySet()) {

            CoherentStorage coherentStorage = coherentStorageMap.get(type);
            coherentStorage.clearCache();

        }
    }

    /**
     * This will clear all caches and disk data for this manager,
     * such that an operation like getAll() will return true on getAll().isEmpty()
     */
    public void clearAllData() {

        for (Class<?> type : coherentStorageMap.keySet()) {

            CoherentStorage coherentStorage = coherentStorageMap.get(type);
            coherentStorage.clearAll();
        }
    }

    public <T> void clearData(Class<T> type) {
        CoherentStorage coherentStorage = getCoherentStorage(type);
        coherentStorage.clearAll();
    }

    public void onLowMemory() {

        for (Class<?> type : coherentStorageMap.keySet()) {

            CoherentStorage coherentStorage = coherentStorageMap.get(type);
            coherentStorage.trim();

        }
    }

    /**
     * Cached entries remain, so get still returns them until the cache is cleared or evicts them.
     */
    public void clearAllDiskData() {
        for (Class<?> type : coherentStorageMap.keySet()) {
            CoherentStorage coherentStorage = coherentStorageMap.get(type);
            coherentStorage.clearDisk();
        }
    }

    /**
     * Returns the storage for the supplied type, creating it on first use.
     */
    @NotNull
    private <T> CoherentStorage<T> getCoherentStorage(Class<?> type) {

        CoherentStorage coherentStorage = coherentStorageMap.get(type);

        if (coherentStorage == null) {

            // setExcludedTypes must be called before the first storage is created, or
            // excludedTypesList is null here. The choice is fixed once the storage exists.
            boolean isChecksumOn = true;

            if (excludedTypesList.contains(type)) {
                isChecksumOn = false;
            }

            // Classes with the same simple name in different packages share one preferences file.
            coherentStorage = new CoherentStorage<>(mContext, type.getSimpleName(), DEFAULT_CACHE_SIZE, salt, isChecksumOn);
            coherentStorage.setErrorIfCacheMiss(errorIfCacheMiss);
            coherentStorageMap.put(type, coherentStorage);
        }

        return coherentStorage;
    }

    public void setExcludedTypes(List<Class<?>> excludedTypesList) {
        this.excludedTypesList = excludedTypesList;
    }


}
