/*
 * Keeps typed keyword values in memory, saves them as one JSON string in shared preferences after
 * every change, and can render the single values as a comma-separated key:value list. getStore
 * builds one process-wide instance from the saved JSON on its first call and attaches the
 * preferences. Each put then updates the map for its value type, rewrites the JSON and tells the
 * update listeners which key changed. Only the eight exposed maps go into the JSON, so the
 * listeners and the preferences handle are not saved.
 */
package com.cydero.ads.utils.keywords;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 *
 * This class should only be accessed via static methods
 */
public class KeywordStoreImpl implements KeywordStore{

    /**
     * Serves both as the name of the preferences file and as the key of the JSON string inside it.
     */
    private static final String SHARED_PREFERENCES_KEY = KeywordStoreImpl.class.getName() + "-shared.preferences.key";

    /**
     * Each value type has its own map, so the same key can hold an int and a String at once; both
     * are saved and both appear in toMopubString.
     */
    @Expose
    final Map<String,String[]> stringArrayMap = new HashMap<>();
    @Expose
    final Map<String,Integer> intMap = new HashMap<>();
    @Expose
    final Map<String, Boolean> boolMap = new HashMap<>();
    @Expose
    final Map<String,String> stringMap = new HashMap<>();
    @Expose
    final Map<String, int[]> intArrayMap = new HashMap<>();
    @Expose
    final Map<String, boolean[]> boolArrayMap = new HashMap<>();
    @Expose
    final Map<String,long[]> longArrayMap = new HashMap<>();
    @Expose
    final Map<String,Long> longMap = new HashMap<>();

    /**
     * This preferences to save into must be supplied by the application
     */
    SharedPreferences preferences;

    /**
     * The static store to support multiple set calls on the same store instance
     */
    private static KeywordStoreImpl store;
    /**
     * The static gson to serialize and de-serialize
     */
    private static Gson gson;

    /**
     * Not exposed to Gson, so registrations last only while this instance lives; addUpdateListener
     * prevents duplicates.
     */
    private final List<KeywordStoreUpdateListener> listeners = new ArrayList<>();

    /**
     * Private so that instances come only from fromString, either empty or rebuilt by Gson from
     * saved JSON.
     */
    private KeywordStoreImpl() {}

    //
    // Putters
    //

    @Override
    public void put(String key, boolean value){
        // Every putter follows the same order: update the map, save the whole store, then notify,
        // so a listener that reads the store sees the new value.
        boolMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, int value){
        intMap.put(key,value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, long value){
        longMap.put(key,value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, String value){
        stringMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, boolean[] value){
        boolArrayMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, int[] value){
        intArrayMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, long[] value){
        longArrayMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, String[] value){
        stringArrayMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    //
    // Getters
    //

    @Override
    public boolean getBoolean(String key, boolean defaultValue){
        // A missing key yields the default instead of unboxing a null Boolean.
        Boolean b = boolMap.get(key);

        return (b != null) ? b : defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue){
        Integer i = intMap.get(key);
        return (i != null) ? i : defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue){
        Long l = longMap.get(key);
        return (l != null) ? l : defaultValue;
    }

    @Override
    public String getString(String key){
        // The getters for Strings and arrays take no default and return null for a key that was
        // never put.
        return stringMap.get(key);
    }

    @Override
    public boolean[] getBooleanArray(String key){
        return boolArrayMap.get(key);
    }

    @Override
    public int[] getIntArray(String key){
        return intArrayMap.get(key);
    }

    @Override
    public long[] getLongArray(String key){
        return longArrayMap.get(key);
    }

    @Override
    public String[] getStringArray(String key){
        return stringArrayMap.get(key);
    }

    @Override
    public String toMopubString(){
        // Entries are emitted map by map in the order int, long, boolean, String, each in HashMap
        // iteration order; intMap {age=42} with boolMap {vip=true} gives "age:42,vip:true", and an
        // empty store gives an empty string.
        List<String> mopubKeywords = new ArrayList<String>();

        for(Map.Entry<String, Integer> e : intMap.entrySet()){
            String key = String.format("%s:%d", e.getKey() , e.getValue()); //KEY:42
            mopubKeywords.add(key);
        }
        for(Map.Entry<String, Long> e : longMap.entrySet()){
            String key = String.format("%s:%d", e.getKey() , e.getValue());
            mopubKeywords.add(key);
        }
        for(Map.Entry<String, Boolean> e : boolMap.entrySet()){
            String key = String.format("%s:%b", e.getKey() , e.getValue());
            mopubKeywords.add(key);
        }
        for(Map.Entry<String, String> e : stringMap.entrySet()){
            String key = String.format("%s:%s", e.getKey() , e.getValue());
            mopubKeywords.add(key);
        }
        // skipping arrays, they have no pretty printed format

        return TextUtils.join(",", mopubKeywords);
    }


    @Override
    public void addUpdateListener(KeywordStoreUpdateListener listener) {
        // contains compares with equals, so a listener registered twice is still notified once per
        // update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeUpdateListener(KeywordStoreUpdateListener listener) {
        listeners.remove(listener);
    }

    //
    // Serialization
    //

    /**
     * We're re-using one object for serialization purposes, make sure you call this method after
     * every use, only in this class.
     */
    private void save(){
        // The whole store is serialized again on every call; apply writes to disk asynchronously,
        // so memory can be ahead of storage until the write finishes.
        preferences.edit()
                .putString(SHARED_PREFERENCES_KEY, this.toString())
                .apply();
    }

    /**
     * Used internally to complete the initialization
     * @param preferences
     */
    private void setPreferences(SharedPreferences preferences){
        // Required after fromString because the preferences field is not in the JSON; without it
        // save would dereference null on the first put.
        this.preferences = preferences;
    }

    private void notifyUpdateListeners(String key) {
        for(KeywordStoreUpdateListener listener : listeners) {
            listener.onKeywordStoreUpdate(key);
        }
    }

    /**
     * Retrieves the store and associates it with this activity
     * this is idempotent and can be called multiple times
     * @param context
     */
    public static KeywordStore getStore(Context context) {
        // Only the first call reads preferences; later calls return the cached store whatever
        // context is passed.
        if (store == null){
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
            String serializedStoreJson = sharedPreferences.getString(SHARED_PREFERENCES_KEY, null);
            store = fromString(serializedStoreJson);
            store.setPreferences(sharedPreferences);
        }

        return store;
    }

    private static KeywordStoreImpl fromString(@Nullable String str){
        if(str == null){
            // No saved JSON, as on first use, means an empty store.
            return new KeywordStoreImpl();
        }

        Gson gson = getGson();
        // Gson restores only the @Expose maps from the JSON.
        return gson.fromJson(str, KeywordStoreImpl.class);
    }

    private static Gson getGson(){
        if(gson == null) {
            // Reading and writing share this instance, so both apply the same rule: fields without
            // @Expose are skipped.
            gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
        }
        return gson;
    }

    @Override
    public String toString(){
        Gson gson = getGson();
        return gson.toJson(this);
    }
}
