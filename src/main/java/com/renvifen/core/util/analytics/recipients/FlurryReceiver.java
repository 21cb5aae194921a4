/*
 * Forwards analytics events to Flurry and ties Flurry sessions to activity visibility.
 * Construction registers the receiver for activity lifecycle callbacks and sets coarse location
 * accuracy. Each activity start opens a Flurry session with the app key, HTTPS, test-mode logging
 * and location reporting; each activity stop ends that activity's session. Logged events go to
 * Flurry with their params turned into string values, and any Flurry exception is logged rather
 * than thrown.
 */
package com.renvifen.core.util.analytics.recipients;

import android.app.Activity;
import android.app.Application;
import android.location.Criteria;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

import java.util.Map;

import timber.log.Timber;

public class FlurryReceiver implements AnalyticsReceiver, Application.ActivityLifecycleCallbacks {
	/**
	 * Turns any value into its toString text and keeps null as null, so parameter values become
	 * strings without a null check.
	 */
	private static final Function<Object, String> NAIVE_STRINGING_FUNCTION = new Function<Object, String>() {
		@Override
		public String evaluate(Object o) {
			return o == null ? null : o.toString();
		}
	};

	/**
	 * Shared by every session start; its accuracy is fixed to coarse in the constructor.
	 */
	private final Criteria criteria = new Criteria();

	public FlurryReceiver() {
		com.renvifen.core.Application.getInstance().registerActivityLifecycleCallbacks(this);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}

	@Override
	public void log(AnalyticsEvent event, String message, Params params) {
		try {
			if (params == null) {
				// With no params the message alone is logged as the Flurry event name.
				FlurryAgent.logEvent(message);
			} else {
                // Params are converted to a map and each value passed through the stringing
                // function, because Flurry takes string-to-string parameters.
                Map<String, String> parameters = FP.applyCosliceMorphism(NAIVE_STRINGING_FUNCTION, params.toMap());
                FlurryAgent.logEvent(message, parameters);
			}
		} catch (Exception e) {
			Timber.e(e, "Flurry broke something");
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		try {
			// Flurry settings below are re-applied on each activity start, just after its session
			// opens.
			FlurryAgent.onStartSession(activity, Config.FLURRY_KEY);
			FlurryAgent.setUseHttps(true);
			// Flurry logging is enabled only in test mode.
			FlurryAgent.setLogEnabled(Config.isTestMode());

			FlurryAgent.setLocationCriteria(criteria);
			FlurryAgent.setReportLocation(true);
		} catch (Exception e) {
			Timber.e(e, "Flurry broke something");
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		try {
			// Ends the session opened when this activity started.
			FlurryAgent.onEndSession(activity);
		} catch (Exception e) {
			Timber.e(e, "Flurry broke something");
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}
}
