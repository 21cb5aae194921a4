package com.cydero.coherentstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.LruCache;

import com.cydero.functional.Function;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Stores objects of type T in an in-memory LRU cache backed by SharedPreferences,
 * optionally guarded by a salted checksum.
 */
public class CoherentStorage<T> {

    /**
     * Upper bound passed to trimToSize from trim(), which runs on low memory.
     */
    private static final int TRIMMED_MINIMUM_SIZE = 5;

    private LruCache<String,T> lruCache;
    private String sharedPrefFileName = "SharedPreferences";
    private Context mContext;
    private final boolean isCheckSumOn;
    private boolean errorIfCacheMiss;
    private String salt;

    /**
     * The preferences file is "SharedPreferences" followed by name. The checksum setting is fixed
     * for the life of this instance.
     */
    public CoherentStorage(Context context, String name, int lruCacheSize, String salt, boolean isChecksumOn){
        this.mContext = context;
        this.sharedPrefFileName = sharedPrefFileName.concat(name);
        this.isCheckSumOn = isChecksumOn;
        this.salt = salt;
        this.lruCache = new LruCache<>(lruCacheSize);
    }

    /**
     * This first checks LRUCache and if not present then uses the key to get the data from
     * SharedPreferences. This value is deserialized back into a object of type T and returned.
     * If there is any error in deserialization then a null object is returned.
     *
     * @param key Key to find object from disk
     * @return Deserialized object of type T
     */
    @Nullable
    public T get(String key) throws ChecksumMismatchException {

        T t = lruCache.get(key);

        if(t != null){

            return lruCache.get(key);
        }

        // When set, any key not in memory throws before disk is read, so disk-only entries cannot
        // be reached.
        if(errorIfCacheMiss){
            throw new CacheMissException();
        }

        SharedPreferences prefs = mContext.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        String storedData = prefs.getString(key, "");

        // An absent key and a stored empty string both give null. An empty string may remain from
        // data stored earlier.
        if("".equals(storedData)){
            return null;
        }

        // With checksums on, the first 32 characters hold the padded checksum, and only then is the
        // rest Base64-encoded a second time (see serializationFunction).
        String encodedData = storedData;
        if(isCheckSumOn) {
            // With checksums on, a stored value shorter than 32 characters makes substring throw
            // StringIndexOutOfBoundsException out of get.
            encodedData = storedData.substring(32);

            try{
                encodedData = new String(Base64.decode(encodedData, Base64.NO_WRAP));
            }catch (IllegalArgumentException e){
                return null;
            }
        }

        if(isCheckSumOn) {
            // If hashing fails, this stays "" and pads to 32 spaces. It matches only a value whose
            // own checksum also failed at write time.
            String hashResponse = "";

            try {
                hashResponse = getCheckSum(encodedData.concat(salt));
            } catch (UnsupportedEncodingException e) {
                Timber.d(e, "Caught Exception computing checksum during get, UnsupportedEncodingException");
            } catch (NoSuchAlgorithmException e) {
                Timber.d(e, "Caught Exception computing checksum during get, NoSuchAlgorithmException");
            }

            String hashFromStorage = storedData.substring(0, 32);
            // A SHA-1 digest is 20 bytes, which is 28 Base64 characters. "%32s" left-pads it with
            // 4 spaces, matching the layout written by serializationFunction.
            String formattedHashResponse = String.format(Locale.US, "%32s", hashResponse);

            if (! hashFromStorage.equals(formattedHashResponse)) {
                Timber.d("Had checksum (%s) got checksum (%s)", hashFromStorage, formattedHashResponse);
                // A mismatch is not cached, so every later get for this key reads disk and throws
                // again.
                throw new ChecksumMismatchException();
            }
        }


        // Every deserialization failure is logged and turned into null, so callers cannot tell it
        // from an absent key.
        T returnedObject = null;
        try{

            returnedObject = base64StringToObject(encodedData);
        } catch (IOException e){
            Timber.d(e, "IO exception while converting key to object: %s", key);

        } catch (ClassNotFoundException e){
            Timber.d(e, "ClassNotFound exception while converting key to object: %s", key);
        } catch (Exception e){
            Timber.d(e, "Exception reading object for key: %s", key);
        }

        if (returnedObject != null) {
            // Only non-null results are cached, so a failed read is retried from disk on the next
            // get.
            lruCache.put(key, returnedObject);
        }

        return returnedObject;
    }


    /**
     * Disk keys go through get, which also fills the cache. Cached values not already in the list
     * are then appended, so values whose disk write has not run yet are included too.
     */
    public List<T> getAll() {
        List<T> returnList = new ArrayList<>();

        SharedPreferences prefs = mContext.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        Map<String,?> all = prefs.getAll();
        if(all != null) {
            for (String key : all.keySet()) {
                try {
                    T item = get(key);
                    if (item != null) {
                        returnList.add(item);
                    }
                } catch (ChecksumMismatchException e) {
                    Timber.d(e, "CheckSumMismatchException in getAll for key: %s", key);
                }
            }
        }

        Map<String,T> map = lruCache.snapshot();

        for(String key: lruCache.snapshot().keySet()) {
            T t = map.get(key);
            // contains uses equals: a cached value equal to one already listed is dropped, even
            // under a different key.
            if(! returnList.contains(t)) {
                returnList.add(t);
            }
        }

        return returnList;
    }

    /**
     * This first puts the object in the LRUCache and then returns a Runnable that converts the
     * object of type T into a serialized string and persists it into SharedPreferences.
     *
     * @param key Key for object to be persisted.
     * @param t Object to be persisted.
     */
    public Runnable put(final String key, final T t) {

        // The cache is updated at once, while disk changes only when the returned Runnable runs.
        // Reads in between are served from memory.
        lruCache.put(key, t);

        return new Runnable() {
            @Override
            public void run() {
                try {
                    // This lowers the priority of whichever thread runs the Runnable, not the
                    // caller's.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    String outString = serializationFunction.evaluate(t);

                    SharedPreferences prefs = mContext.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(key, outString);
                    // apply() commits asynchronously and reports no error.
                    editor.apply();
                } catch (Exception e) {
                    Timber.d(e, String.format("Failed to serialize and write for file %s and key %s", sharedPrefFileName, key));
                }
            }
        };
    }

    /**
     * Every entry is cached now. The Runnable later writes all entries through one editor and a
     * single apply().
     */
    public Runnable putAll(final Map<String,T> map) {
        for (Map.Entry<String, ? extends T> e: map.entrySet()) {
            lruCache.put(e.getKey(), e.getValue());
        }

        return new Runnable() {
            @Override
            public void run() {

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                SharedPreferences prefs = mContext.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // An entry whose serialization fails is skipped, so its earlier value stays on disk.
                for(Map.Entry<String,T> e: map.entrySet()) {
                    try {
                        editor.putString(e.getKey(), serializationFunction.evaluate(e.getValue()));
                    } catch (Exception ex) {
                        Timber.d(ex, String.format("Failed to serialize and write for file %s and key %s", sharedPrefFileName, e.getKey()));
                    }
                }

                editor.apply();

            }
        };
    }

    public void delete(String key){
        // A put Runnable queued earlier for this key may still run afterwards and write the key
        // back to disk.
        lruCache.remove(key);
        SharedPreferences prefs = mContext.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    void clearCache() {
        lruCache.evictAll();
    }

    void clearDisk() {
        SharedPreferences prefs = mContext.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    void clearAll() {
        clearCache();
        clearDisk();
    }

    void trim() {
        lruCache.trimToSize(TRIMMED_MINIMUM_SIZE);
    }


    public void setErrorIfCacheMiss(boolean b) {
        errorIfCacheMiss = b;
    }

    /**
     * This function converts a {@link Base64} encoded string whose encoding is a serialized object
     * of type T into the original object of type T.
     *
     * @param s Base64 encoded string made from serialized object.
     * @return  Original object T.
     * @throws IOException thrown by {@link ObjectInputStream}
     * @throws ClassNotFoundException thrown by {@link ObjectInputStream}
     */
    private T base64StringToObject(String s) throws IOException, ClassNotFoundException {
        byte[] data = Base64.decode(s, Base64.NO_WRAP);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object o = ois.readObject();
        ois.close();
        // Unchecked cast: an object of another type is not caught here. It fails with
        // ClassCastException where the caller uses it as T.
        return (T)o;
    }

    private String getCheckSum(String data) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        String result;

        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

        // getBytes() uses the platform default charset, so reads and writes must agree on it for
        // checksums to match.
        byte[] dataAsBytes = data.getBytes();
        messageDigest.update(dataAsBytes, 0, dataAsBytes.length);
        byte[] digest = messageDigest.digest();

        result = Base64.encodeToString(digest, Base64.NO_WRAP);

        return result;
    }

    private final Function<T, String> serializationFunction = new Function<T, String>() {

        @Override
        public @NotNull String evaluate(@NotNull T t) {
            // If serialization throws, an unchecked exception is raised and nothing is written.
            String outString = "";
            try {
                outString = ObjectToBase64String(t);
            } catch (IOException ex) {
                Timber.d("Caught Exception computing checksum for object %s during put, IOException", t.toString());
                throw new RuntimeException(ex);
            }


            if(! isCheckSumOn) {
                return outString;
            }

            String checkSum = "";
            try {
                checkSum = getCheckSum(outString.concat(salt));
            }catch(UnsupportedEncodingException e) {

                Timber.d(e, "Caught Exception computing checksum during put, UnsupportedEncodingException");
            }catch (NoSuchAlgorithmException e) {
                Timber.d(e, "Caught Exception computing checksum during put, NoSuchAlgorithmException");
            }

            // Layout: 32-character left-padded checksum, then Base64 of the already Base64-encoded
            // object. get undoes this by stripping 32 characters and decoding once before
            // verifying.
            outString = String.format(Locale.US, "%32s", checkSum) + Base64.encodeToString(outString.getBytes(), Base64.DEFAULT);

            return outString;
        }

        private String ObjectToBase64String(T t) throws IOException {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(t);
            oos.close();
            return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        }
    };

}
