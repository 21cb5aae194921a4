/*
 * Holds server-provided setting overrides as strings in one static map and resolves typed values
 * from it, falling back to app resources. The getMutable methods take a resource id, check its
 * resource type, and look up the override under the resource's entry name, with the resource value
 * as default; the plain getters take the name directly. An instance is the deserialized form of a
 * server or stored payload: populate(boolean) notifies ConfigManager listeners, replaces the map's
 * contents and can save itself, while the static load rebuilds such an instance from
 * SharedPreferences.
 */
package com.renvifen.core.util.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.gson.annotations.Expose;
import com.renvifen.core.Application;
import com.renvifen.core.api.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Settings {

    private static final String TAG = Settings.class.getCanonicalName();
    private static final String INTEGER = "integer";
    private static final String STRING = "string";
    private static final String ARRAY = "array";
    private static final String BOOL = "bool";

    /**
     * Maps each key to its raw string value, which is parsed on every read, so a malformed
     * override affects only the getter that reads it.
     */
    private static ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();

    @Nullable
    private static String get(String name) {
        if (!map.containsKey(name))
            return null;
        return map.get(name);
    }

    public static int getMutableInt(int resId) {
        Resources resources = Application.getContext().getResources();
        String resName = resources.getResourceEntryName(resId);
        // Example: for an integer resource with entry name foo, the override stored under foo is
        // parsed, and if none is stored the resource's own integer is returned; an id of another
        // resource type throws.
        if (INTEGER.equals(resources.getResourceTypeName(resId))) {
            return getInt(resName, resources.getInteger(resId));
        } else {
            throw new IllegalArgumentException("Expected resource of type " + INTEGER);
        }
    }

    public static String getMutableString(int resId) {
        Resources resources = Application.getContext().getResources();
        String resName = resources.getResourceEntryName(resId);
        if (STRING.equals(resources.getResourceTypeName(resId))) {
            return getString(resName, resources.getString(resId));
        } else {
            throw new IllegalArgumentException("Expected resource of type " + STRING);
        }
    }

    public static String[] getMutableStringArray(int resId) {
        Resources resources = Application.getContext().getResources();
        String resName = resources.getResourceEntryName(resId);
        if (ARRAY.equals(resources.getResourceTypeName(resId))) {
            return getStringArray(resName, resources.getStringArray(resId));
        } else {
            throw new IllegalArgumentException("Expected resource of type " + ARRAY);
        }

    }

    public static int[] getMutableIntArrayFromString(int resId) {
        Resources resources = Application.getContext().getResources();
        String resName = resources.getResourceEntryName(resId);
        if (ARRAY.equals(resources.getResourceTypeName(resId))) {
            // The default comes from the int-array resource, while an override is a
            // comma-separated string parsed by getIntArray.
            return getIntArray(resName, resources.getIntArray(resId));
        } else {
            throw new IllegalArgumentException("Expected resource of type " + ARRAY);
        }

    }

    /**
     * The override key joins namespace and name with a dot, and the fallback string resource joins
     * them with an underscore; for example, ns and item give ns.item and ns_item.
     */
    public static <T> T getMutableNamespacedObject(String namespace, String resourceName, Class<? extends T> clazz) {
        String rawJson = get(namespace + "." + resourceName);
        if (rawJson == null) {
            Resources resources = Application.getContext().getResources();
            int resId = resources.getIdentifier(namespace + "_" + resourceName, STRING, Application.getContext().getPackageName());
            // getIdentifier returns 0 when no such resource exists.
            if (resId == 0) {
                throw new Resources.NotFoundException(namespace + "_" + resourceName);
            } else {
                rawJson = resources.getString(resId);
            }
        }
        // Whichever source supplied it, the text must be JSON that deserializes into clazz.
        return JsonParser.getDeserializingInstance().fromJson(rawJson, clazz);
    }

    public static <T> T getMutableObject(int stringResourceId, Class<? extends T> clazz) {
        String rawJson = getMutableString(stringResourceId);
        return JsonParser.getDeserializingInstance().fromJson(rawJson, clazz);
    }

    public static boolean getMutableBoolean(int resId) {
        Resources resources = Application.getContext().getResources();
        String resName = resources.getResourceEntryName(resId);
        if (BOOL.equals(resources.getResourceTypeName(resId))) {
            return getBoolean(resName, resources.getBoolean(resId));
        } else {
            throw new IllegalArgumentException("Expected resource of type " + BOOL);
        }
    }

    public static int getInt(String name, int defaultValue) {
        String value;
        try {
            // Example: a stored 12 gives 12, while abc logs a warning and returns the default.
            value = get(name);
            if (value == null)
                return defaultValue;
            else
                return Integer.parseInt(value);

        } catch (NumberFormatException e) {
            Timber.w("Value could not be coerced to int, returning default value");
            return defaultValue;
        }
    }

    public static String getString(String name, String defaultValue) {
        String value = get(name);
        return value == null ? defaultValue : value;
    }

    public static String[] getStringArray(String name, String[] defaultValue) {
        String value = get(name);
        if(value == null) return defaultValue;
        else return getStringArrayFromString(value);
    }

    public static int[] getIntArray(String name, int[] defaultValue) {
        String value = get(name);
        if(value == null) return defaultValue;
        else {
            int[] result;
            try {
                result = getIntArrayFromString(value);
            } catch(NumberFormatException nfe) {
                result = defaultValue;
            }
            return result;
        }
    }

    @NotNull
    private static int[] getIntArrayFromString(@NotNull String string) throws NumberFormatException {
        String[] stringArray = getStringArrayFromString(string);
        int[] intArray = new int[stringArray.length];
        for (int i = 0; i < intArray.length; i++) {
            // No trimming is done, so an element such as " 2" throws NumberFormatException and
            // getIntArray returns the whole default array.
            intArray[i] = Integer.parseInt(stringArray[i]);
        }
        return intArray;
    }

    @NotNull
    private static String[] getStringArrayFromString(@NotNull String string) {
        // String.split drops trailing empty strings, so 1,2, yields two elements.
        return string.split(",");
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        String value = get(name);
        // Only true, in any letter case, yields true; any other stored value, such as 1 or yes,
        // yields false rather than the default.
        if (value == null)
            return defaultValue;
        else
            return "true".equalsIgnoreCase(value);
    }

    /**
     * Adds or overwrites each entry of json without removing absent keys and without calling any
     * listener, unlike populate(boolean).
     */
    public static void populate(JSONObject json) throws JSONException {
        JSONArray array = json.names();
        // names() is null for an empty object
        if (array == null) return;
        for (int index = 0; index < array.length(); index++) {
            String key = array.getString(index);
            String value = json.getString(key);
            map.put(key, value);
        }
    }

    /**
     * The field that save serializes through Expose and that load reads back; a null value for a
     * key makes populate remove that key.
     */
    @Expose
    protected Map<String, String> settings;

    private void save(){
        String strSettings = JsonParser.getSerializingInstance().toJson(this);
        // Uses the same server_config preferences file and settings_map key that load reads.
        SharedPreferences.Editor config = Application.getContext().getSharedPreferences("server_config", Context.MODE_PRIVATE).edit();
        config.putString("settings_map", strSettings);
        config.apply();
    }

    public static void load() {
        SharedPreferences config = Application.getContext().getSharedPreferences("server_config", Context.MODE_PRIVATE);
        // When nothing has been saved, a fixed one-entry JSON literal is parsed instead.
        String strSettings = config.getString("settings_map", "{\" \" : \" \"}");
        Settings myObj = JsonParser.getDeserializingInstance().fromJson(strSettings, Settings.class);

        // A payload without a settings field still reaches populate, which then clears the map.
        if(myObj.settings == null) myObj.settings = new HashMap<>();
        // Passing false keeps the value just read from being written back to preferences.
        myObj.populate(false);

    }

    public void populate(boolean saveToPrefs) {
        if (settings == null) return;
        for(String key : settings.keySet()){
            // Listeners run before the map changes, so each receives the current value (null if
            // unset) as the old value, and a getter called inside the listener still returns that
            // old value.
            ConfigManager.getInstance().getListenerForKey(key).onKeyChanged(map.get(key), settings.get(key));
        }

        for (String key : settings.keySet()) {
            String value = settings.get(key);
            // ConcurrentHashMap rejects null values, so a null entry removes the key instead of
            // being stored.
            if(value != null)
                map.put(key, value);
            else
                map.remove(key);
        }
        // Drops every key the new payload lacks, leaving the map an exact copy of settings; those
        // dropped keys get no listener call.
        map.keySet().retainAll(settings.keySet());

        if(saveToPrefs)
            save();
    }
}
