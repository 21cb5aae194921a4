// Stand-in for the (patched) Mixpanel SDK's MixpanelAPI: keeps events and super properties in memory, sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    /**
     * This stub makes a new random id for each instance, unlike Mixpanel, which keeps the distinct
     * id on the device.
     */
    private final String distinctId = UUID.randomUUID().toString();
    private final JSONObject superProperties = new JSONObject();
    final List<JSONObject> pending = new ArrayList<>();

    public static synchronized MixpanelAPI getInstance(Context context, String token, HttpPoster poster) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI();
            instances.put(token, api);
        }
        return api;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        try {
            JSONObject event = new JSONObject().put("event", eventName).put("properties", properties);
            pending.add(event);
        } catch (JSONException ignore) {
        }
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                superProperties.put(key, properties.get(key));
            } catch (JSONException ignore) {
            }
        }
    }

    public String getDistinctId() {
        return distinctId;
    }

    /**
     * This stub discards the queued events, unlike Mixpanel, which sends them.
     */
    public synchronized void flush() {
        pending.clear();
    }
}
