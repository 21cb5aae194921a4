/*
 * Sends analytics messages to Crittercism as breadcrumbs and sets up crash reporting with user
 * identity. Crittercism setup needs a thread with a Looper, so the constructor initializes only
 * when one exists and otherwise defers setup to the first log call made on such a thread. Setup
 * initializes the SDK, replaces the default uncaught exception handler, and pushes the stored user
 * id and name as username and metadata.
 */
package com.renvifen.core.util.analytics.recipients;

import android.os.Looper;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.renvifen.core.Application;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.StrippingUncaughtExceptionHandler;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

import org.json.JSONException;
import org.json.JSONObject;

public class CrittercismReceiver implements AnalyticsReceiver {

	private static final String TAG = CrittercismReceiver.class.getCanonicalName();

	/**
	 * Set once setup has run; log retries setup while this stays false.
	 */
	private boolean initialized;

	public CrittercismReceiver() {
		if (Looper.myLooper() == null) {
			//Cannot create handlers inside of a thread that has not called Looper.prepare();
			initialized = false;
		} else {
			initialize();
			initialized = true;
		}
	}

	public static void setUserId(long userId) {
		// Concatenating with an empty string turns the numeric id into its decimal text, for
		// example 42 becomes "42".
		Crittercism.setUsername("" + userId);
	}

	public static void setUserData(){
		Preferences prefs = Preferences.getInstance();

		JSONObject jsonObject = new JSONObject();
		try {
			// If accumulate throws, the exception is ignored and whatever was added before the
			// failure is still sent as metadata below.
			jsonObject.accumulate("user_id", prefs.getUserId())
					.accumulate("name", prefs.getName());
		} catch (JSONException ex) {
			//Do nothing
		}

		Crittercism.setMetadata(jsonObject);
	}

	private void initialize() {
		CrittercismConfig crittercismConfig = new CrittercismConfig();
		// Crash reports include the version code in their version string and also carry logcat
		// output.
		crittercismConfig.setVersionCodeToBeIncludedInVersionString(true);
		crittercismConfig.setLogcatReportingEnabled(true);
		Crittercism.initialize(Application.getContext(), Config.CRITTERCISM_APP_ID, crittercismConfig);
		// Installed after Crittercism.initialize, so the stripping handler becomes the process
		// default in place of whatever was set up to that point.
		registerUnityStrippingUncaughtExceptionHandler();
		setUserId(Preferences.getInstance().getUserId());
        setUserData();
	}

	private void registerUnityStrippingUncaughtExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(new StrippingUncaughtExceptionHandler());
	}

	@Override
	public void log(AnalyticsEvent event, String message, Params params) {
		// Deferred setup runs here on the first call made from a thread that has a Looper.
		if (!initialized && Looper.myLooper() != null) {
			initialize();
			initialized = true;
		}
        if (initialized) {
			// Only the message reaches Crittercism; the event and params are ignored.
			Crittercism.leaveBreadcrumb(message);
		}
	}
}
