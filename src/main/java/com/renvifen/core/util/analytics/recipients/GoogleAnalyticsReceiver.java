/*
 * Sends each analytics message to Google Analytics through EasyTracker. The install referrer is
 * read once at construction from private preferences and, when present, set on the tracker before
 * every event.
 */
package com.renvifen.core.util.analytics.recipients;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.renvifen.core.Application;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

public class GoogleAnalyticsReceiver implements AnalyticsReceiver {

	private static final String TAG = GoogleAnalyticsReceiver.class.getCanonicalName();
	private String referrer;

	public GoogleAnalyticsReceiver() {
		SharedPreferences prefs = Application.getContext().getSharedPreferences("install_prefs", Context.MODE_PRIVATE);
		String ref = prefs.getString("referrer", "");
		// An empty stored value, which is also the default when no referrer was saved, leaves
		// referrer null so no referrer is set.
		if (!"".equals(ref)) {
			referrer = ref;
		}
	}

	@Override
    public void log(AnalyticsEvent event, String message, Params params) {
        EasyTracker easyTracker = EasyTracker.getInstance();
        // The context is set on the tracker before each send.
        easyTracker.setContext(Application.getContext());
        if (referrer != null) {
            EasyTracker.getTracker().setReferrer(referrer);
        }
        // The event supplies the category, the message is used as both action and label, and the
        // value is always 0.
        EasyTracker.getTracker().sendEvent(event.getImplicitCategory(), message, message, 0L);
    }

}
