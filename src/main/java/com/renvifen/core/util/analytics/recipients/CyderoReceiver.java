package com.renvifen.core.util.analytics.recipients;

import com.cydero.analytics.Analytics;
import com.cydero.platform.CyderoPlatform;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Forwards analytics events to the Cydero platform as custom events. Super properties and the
 * user's id and name go to the platform's profile, which it attaches to what it sends.
 */
public class CyderoReceiver implements AnalyticsReceiver {

    @Override
    public void log(@Nullable AnalyticsEvent event, String name, @Nullable Params params) {
        Timber.v("Event: %s", name);
        // Until the platform has initialized the analytics client, its tracker has no settings.
        if (!Analytics.isInitialized()) return;
        CyderoPlatform.getInstance().trackCustomEvent(name, params == null ? null : params.toMap());
    }

    public void setSuperProperty(String key, @Nullable String value) {
        if (!Analytics.isInitialized()) return;
        CyderoPlatform.getInstance().setProfileCustomProperty(key, value);
    }

    public void setSuperProperty(String key, boolean value) {
        setSuperProperty(key, String.valueOf(value));
    }

    public void setSuperProperty(String key, int value) {
        setSuperProperty(key, String.valueOf(value));
    }

    public void setUserId(String userId) {
        if (!Analytics.isInitialized()) return;
        CyderoPlatform.getInstance().setProfileUserId(userId);
    }

    public void setUserName(String userName) {
        if (!Analytics.isInitialized()) return;
        CyderoPlatform.getInstance().setProfileUserName(userName);
    }
}
