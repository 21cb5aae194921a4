/*
 * Collects key-value parameters for an analytics event in one of two stores: a map filled by the
 * put methods and the map constructors, or a JsonObject given to the JSON constructors. toJson
 * prefers the JsonObject when it has entries and otherwise converts the map through Gson.
 * Parceling writes only the map as JSON text, so a Params built from a JsonObject arrives empty
 * after a round trip.
 */
package com.renvifen.core.util.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Params implements Parcelable {

    private static final String TAG = Params.class.getCanonicalName();
    /**
     * The anonymous subclass carries HashMap<String, Object> so Gson can build that type when
     * reading a parcel.
     */
    private static final TypeToken<HashMap<String, Object>> TOKEN = new TypeToken<HashMap<String, Object>>() {
    };
    private Map<String, Object> params = new HashMap<>();
    private transient JsonObject jsonElement = new JsonObject();

    public Params() {
    }

    public Params(Parcel parcel) {
        String json = parcel.readString();
        // Gson reads JSON numbers into Object as Double, so an int 5 put before parceling comes
        // back as 5.0; getInt narrows it back.
        params = new Gson().fromJson(json, TOKEN.getType());
    }

    public Params(JsonElement params) {
        if (params.isJsonObject()) {
            this.jsonElement = params.getAsJsonObject();
        } else {
            // A non-object element leaves jsonElement empty, so toJson falls back to the map.
            Timber.w("Ignoring json parameters that were not a JsonObject");
        }
    }

    public Params(JsonObject params) {
        this.jsonElement = params;
    }

    public Params(Map<String, Object> params) {
        // The given map becomes the store itself, so later puts also change the caller's map.
        this.params = params;
    }

    public Params put(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    public Params put(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    public Params put(String key, int value) {
        this.params.put(key, value);
        return this;
    }

    public Params put(String key, long value) {
        this.params.put(key, value);
        return this;
    }

    public Params put(String key, boolean value) {
        this.params.put(key, value);
        return this;
    }

    public Params put(String key, Date value) {
        // Only the date is kept: the pattern writes a literal 00:00:00 time, and the date is
        // formatted in the default time zone.
        return put(key, new SimpleDateFormat("yyyy-MM-dd'T'00:00:00").format(value));
    }

    /**
     * The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller uses the
     * result; getString throws the same for a non-String value.
     */
    public <T> T get(String key) {
        Object value = params.get(key);
        if (value == null) return null;
        return (T) value;
    }

    public int getInt(String key) {
        Object value = get(key);
        // A missing key reads as 0. Any Number, such as a Double restored from a parcel, is
        // narrowed to int; a non-Number value throws ClassCastException.
        if (value == null) return 0;
        return ((Number) value).intValue();
    }

    public String getString(String key) {
        return get(key);
    }


    public Map<String, Object> toMap() {
        return params;
    }

    public JSONObject toJson() {
        // prefer the JSON object this was built from, if it has any entries
        if (jsonElement != null && !jsonElement.entrySet().isEmpty()) {
            try {
                return new JSONObject(jsonElement.toString());
            } catch (JSONException e) {
                // On failure it logs and falls through to converting the map.
                Timber.e(e, "Exception getting JSON for GSON's JSON.");
            }
        }
        String json = new Gson().toJson(params);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Timber.e(e, "Exception making JSON parameters");
            // A map that fails to convert yields an empty JSONObject rather than an exception.
            return new JSONObject();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        String json = new Gson().toJson(params);
        parcel.writeString(json);
    }

    public static Creator<Params> CREATOR = new Creator<Params>() {

        public Params createFromParcel(Parcel parcel) {
            return new Params(parcel);
        }

        public Params[] newArray(int size) {
            return new Params[size];
        }
    };
}
