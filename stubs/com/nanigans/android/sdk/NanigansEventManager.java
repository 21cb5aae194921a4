// Stand-in for the Nanigans SDK's event manager: keeps the tracked events in memory, sends nothing.
package com.nanigans.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NanigansEventManager {
    public enum TYPE { USER, PURCHASE }

    private static final NanigansEventManager instance = new NanigansEventManager();

    String fbAppId;
    String userId;
    boolean debug;
    /** Each tracked event: type, name and its parameters. */
    final List<Object[]> events = new ArrayList<>();

    public static NanigansEventManager getInstance() {
        return instance;
    }

    public void onActivityCreate(Context context, String fbAppId, int nanId) {
        this.fbAppId = fbAppId;
    }

    public void onDestroy() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void trackAppLaunch(NanigansEventParameter... parameters) {
        trackNanigansEvent(TYPE.USER, "launch", parameters);
    }

    public void trackNanigansEvent(TYPE type, String name, NanigansEventParameter... parameters) {
        events.add(new Object[]{type, name, Arrays.asList(parameters)});
    }
}
