// Stand-in for the Adtivity SDK's EventManager (its tracking events): records the events fired.
package com.miveto.adtivity.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
    public enum Event {
        AD_IMPRESSION, CLICK_TO_URL, CLICK_TO_INTERACTION, CLOSE_AD, OPEN_APP, OPEN_MARKET_STORE,
        CLICK_TO_PHOTO, CLICK_TO_CALENDAR, ADD_TO_CALANDER, ADD_TO_PHOTO,
        VIDEO_START, VIDEO_QUARTILE_1, VIDEO_MIDPOINT, VIDEO_QUARTILE_3, VIDEO_COMPLETE, VIDEO_PAUSE, VIDEO_EXPAND
    }

    final String activityId;
    final String campaignId;
    /** Each fired event with its detail (which may be null). */
    final List<Event[]> fired = new ArrayList<>();

    public EventManager(String activityId, String userAgent, Context context, String campaignId, String creativeId, String sessionId, String puid) {
        this.activityId = activityId;
        this.campaignId = campaignId;
    }

    public void fireEvents(Event event, Event detail) {
        fired.add(new Event[]{event, detail});
    }
}
