package com.renvifen.core.util.analytics.recipients;

import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.analytics.datasource.ClientEvent;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;

import org.jetbrains.annotations.Nullable;

/**
 * Sends events to the game server's own event log; the params travel as the event's context.
 */
public class RenviFenReceiver implements AnalyticsReceiver {

    @Override
    public void log(AnalyticsEvent event, String name, @Nullable Params params) {
        String context = params == null ? null : params.toJson().toString();
        RenviFenAnalyticsController.getInstance().log(new ClientEvent(name, context));
    }
}
