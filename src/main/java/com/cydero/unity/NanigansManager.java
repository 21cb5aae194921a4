/*
 * Static pass-throughs from the Unity-facing activity to the NanigansEventManager singleton; each
 * method forwards to the matching SDK call, and trackNanigansEvent also assembles the event type
 * and parameter list.
 */
package com.cydero.unity;

import android.content.Context;

import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Responsible for encapsulating and channeling calls from unity into Nanigans
 */

public class NanigansManager {

    public static void activityCreate(Context ctx, String fbId, int idVal) {
        NanigansEventManager.getInstance().onActivityCreate(ctx, fbId, idVal);
    }

    public static void destroy() {
        NanigansEventManager.getInstance().onDestroy();
    }

    public static void setUserId(String uid) {
        NanigansEventManager.getInstance().setUserId(uid);
    }

    public static void trackAppLaunch(String uid) {
        NanigansEventManager.getInstance().trackAppLaunch(
                new NanigansEventParameter("user_id", uid)
        );
    }

    public static void trackNanigansEvent(String eventType, String eventName, String value, String uid) {
        NanigansEventManager.TYPE type = NanigansEventManager.TYPE.USER;
        // Any eventType other than "purchase" is sent as USER; a null eventType throws
        // NullPointerException here.
        if (eventType.equals("purchase")) {
            type = NanigansEventManager.TYPE.PURCHASE;
        }

        ArrayList<NanigansEventParameter> params = new ArrayList<NanigansEventParameter>();
        // A fresh random UUID per call gives each event its own unique value, even for identical
        // repeats.
        params.add(new NanigansEventParameter("unique", UUID.randomUUID().toString()));

        if (uid != null) {
            params.add(new NanigansEventParameter("user_id", uid));
        }

        // Example: value "9.99" is added, while null or "" is left out, as is a null uid.
        if (value != null && !value.isEmpty()) {
            params.add(new NanigansEventParameter("value", value));
        }

        NanigansEventManager.getInstance().trackNanigansEvent(type, eventName, params.toArray(new NanigansEventParameter[params.size()]));
    }

    public static void setDebug(boolean shouldDebug) {
        NanigansEventManager.getInstance().setDebug(shouldDebug);
    }
}
