/*
 * Converts a JSON object string into plain Java maps and lists. objectify recurses through nested
 * values, turning each JSONObject into a HashMap and each JSONArray into an ArrayList. Other
 * values, including JSONObject.NULL, are kept as they are. dictionaryFromJsonString returns null
 * when the text cannot be parsed as an object, while failures on single entries or elements are
 * logged and skipped.
 */
package com.cydero.json;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public class Deserializer {

	private static final String TAG = Deserializer.class.getCanonicalName();

	@Nullable
	public static Map<String, Object> dictionaryFromJsonString(@NotNull final String json) {
		try {
			return dictionaryFromJSONObject(new JSONObject(json));
		} catch (final Exception error) {
			Log.e(TAG, "Error in dictionaryFromJsonString" + error.toString());
		}
		return null;
	}

	@Nullable
	private static Map<String, Object> dictionaryFromJSONObject(@NotNull final JSONObject json) {
		Iterator<String> keys = json.keys();
		Map<String, Object> dict = new HashMap<String, Object>();

		while (keys.hasNext()) {
			final String key = keys.next();
			try {
				// A key whose value fails to convert is dropped, and the remaining keys are still
				// returned.
				dict.put(key, objectify(json.get(key)));
			} catch (final Exception error) {
				Log.e(TAG, "Error in dictionaryFromJSONObject: " + error.toString());
			}
		}
		return dict;
	}

	@Nullable
	private static List<Object> listFromJSONArray(@NotNull final JSONArray jsonArray) {
		final int len = jsonArray.length();
		List<Object> list = new ArrayList<Object>(jsonArray.length());

		for (int i = 0; i < len; i++) {
			try {
				// A failed element is skipped rather than stored as null, so later elements shift
				// to lower indices.
				list.add(objectify(jsonArray.get(i)));
			} catch (final Exception error) {
				Log.e(TAG, "Error in listFromJSONArray: " + error.toString());
			}
		}
		return list;
	}

	@Nullable
	private static Object objectify(final Object object) {
		if (object instanceof JSONObject) {
			return dictionaryFromJSONObject((JSONObject) object);
		} else if (object instanceof JSONArray) {
			return listFromJSONArray((JSONArray) object);
		}
		return object;
	}

}
