/*
 * Holds one ad event: when it happened, and at which layer, network, ad type and event kind, plus
 * key/value extras. The constructor normalizes the extras so each one can be printed. toLogString
 * renders the entry as one line, using a shared Gson that writes each extra as a single-key JSON
 * object.
 */
package com.cydero.ads.utils.logging;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.lang.reflect.Type;
import java.util.Date;

public class LogEntry {
    /**
     * Each Pair becomes an object whose only property is first, with second.toString() as its
     * value, so first must be a String and second must be non-null.
     */
    private static Gson gson = new GsonBuilder().registerTypeAdapter(Pair.class, new JsonSerializer<Pair>() {
        @Override
        public JsonElement serialize(Pair src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty((String)src.first, src.second.toString());
            return jsonObject;
        }
    }).create();

    private Date date;
    private final SystemLayer layer;
    private AdNetwork network;
    private AdType adType;
    private EventType eventType;
    private Pair<String, Object>[] extras;

    public LogEntry(Date date, SystemLayer layer, AdNetwork network, AdType adType, EventType eventType, Pair<String, Object>... extras) {
        this.date = date;
        this.layer = layer;
        this.network = network;
        this.adType = adType;
        this.eventType = eventType;
        this.extras = extras;

        // Null values are replaced by empty strings inside the array that was passed in, so the
        // serializer's toString call always has a value; the array and every extra in it must be
        // non-null.
        for (int i = 0; i < extras.length; i++) {
            Pair<String, Object> extra = extras[i];
            if (extra.second == null) {
                extras[i] = new Pair<>(extra.first, "");
            }
        }
    }

    public Date getDate() {
        return date;
    }

    public SystemLayer getLayer() {
        return layer;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public AdType getAdType() {
        return adType;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Pair<String, Object>[] getExtras() {
        return extras;
    }

    public String toLogString() {
        String logString = String.format(
                "%s, %s, %s, %s",
                layer,
                network,
                adType,
                eventType
        );
        // The JSON array follows the event type with no separator, so an entry with no extras ends
        // in "[]".
        logString += gson.toJson(extras);
        return logString;
    }

}
