/*
 * Unwraps a JSON object that holds its real content under a fixed key. It checks the keys in
 * order: "members" is returned as an object, "elements" as an array, and "value" as a primitive.
 * An object with none of these keys comes back unchanged. The input must be a JSON object, because
 * getAsJsonObject throws otherwise.
 */
package com.renvifen.core.util.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.cydero.functional.Function;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class RestoreJsonElement implements Function<JsonElement, JsonElement> {
    private static final String TAG = RestoreJsonElement.class.getCanonicalName();
    private static final String MEMBERS = "members";
    private static final String ELEMENTS = "elements";
    private static final String VALUE = "value";

    @NotNull @Override public JsonElement evaluate(@NotNull JsonElement input) {
        JsonObject jsonObject = input.getAsJsonObject();
        if (jsonObject.has(MEMBERS)) {
            return jsonObject.getAsJsonObject(MEMBERS);
        } else if (jsonObject.has(ELEMENTS)) {
            return jsonObject.getAsJsonArray(ELEMENTS);
        } else if (jsonObject.has(VALUE)) {
            // v."value"."value"
            if (jsonObject.get(VALUE).isJsonObject()) {
                // The nested form {"value":{"value":5}} yields the primitive 5, rebuilt from its
                // number.
                return getPrimitive(jsonObject.getAsJsonObject(VALUE).getAsJsonPrimitive(VALUE));
            } else {
                return jsonObject.getAsJsonPrimitive(VALUE);
            }
        } else {
            return jsonObject;
        }
    }

    private JsonPrimitive getPrimitive(JsonPrimitive jsonPrimitive) {
        try {
            return new JsonPrimitive(jsonPrimitive.getAsNumber());
        } catch (ClassCastException e) {
            Timber.e(e, "Non-number primitive value");
        } catch (IllegalStateException e) {
            Timber.e(e, "Non-number primitive value");
        }
        // A boolean inner value makes getAsNumber throw, so the error is logged and the primitive
        // is returned as it was.
        return jsonPrimitive;
    }
}
