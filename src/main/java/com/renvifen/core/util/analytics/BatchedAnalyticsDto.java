/*
 * Holds a map of JsonElement values and makes it Java-serializable by storing it as JSON text.
 * writeObject converts the map to JSON in jsonCydero before default writing. readObject parses
 * that text back and passes the map through FP.applyCosliceMorphism with a RestoreJsonElement.
 */
package com.renvifen.core.util.analytics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.util.serialization.RestoreJsonElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

public class BatchedAnalyticsDto implements Serializable {

    private static final String TAG = BatchedAnalyticsDto.class.getCanonicalName();

    /**
     * Only jsonCydero goes through default serialization; the cydero map is rebuilt from it on
     * read rather than written directly.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("jsonCydero", String.class)
    };

    private String jsonCydero;

    @Expose
    private Map<String, JsonElement> cydero;

    public Map<String, JsonElement> getCydero() {
        return cydero;
    }

    private void readObject(ObjectInputStream i) throws ClassNotFoundException, IOException {
        i.defaultReadObject();
        // The anonymous TypeToken subclass keeps the generic Map type, so Gson builds a
        // Map<String, JsonElement> rather than a raw map.
        Type deserializedType = new TypeToken<Map<String, JsonElement>>() {
        }.getType();
        Gson deserializer = new GsonBuilder().create();
        RestoreJsonElement restorationMorphism = new RestoreJsonElement();

        // With no stored JSON, cydero keeps whatever default reading produced.
        if (jsonCydero != null) {
            cydero = deserializer.fromJson(jsonCydero, deserializedType);
            cydero = FP.applyCosliceMorphism(restorationMorphism, cydero);
        }
    }

    private void writeObject(ObjectOutputStream o) throws IOException {
        Gson serializer = new GsonBuilder().create();

        // jsonCydero must be set before defaultWriteObject so the JSON text goes into the stream.
        // A null map leaves the previous text in place.
        if (cydero != null) jsonCydero = serializer.toJson(cydero);

        o.defaultWriteObject();
    }
}
