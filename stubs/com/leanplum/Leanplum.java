// Stand-in for the Leanplum SDK's Leanplum class.
package com.leanplum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leanplum {
    private static String userId;
    private static final Map<String, Object> userAttributes = new HashMap<>();
    private static final List<String> trackedEvents = new ArrayList<>();

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setUserAttributes(Map<String, Object> attributes) {
        userAttributes.putAll(attributes);
    }

    /**
     * Kept in memory only in this stub, unlike Leanplum, which sends user data and events to its
     * servers.
     */
    public static synchronized void track(String event, double value) {
        trackedEvents.add(event + "=" + value);
    }

    public static synchronized void track(String event, Map<String, Object> params) {
        trackedEvents.add(event + params);
    }
}
