/*
 * Bridges the Chartboost ad SDK to the app's activity lifecycle rather than recording analytics,
 * since log does nothing. The constructor builds a delegate and registers the instance for
 * lifecycle callbacks on the app's Application. From then on, each activity creation initializes
 * Chartboost with the current AdConfig credentials and starts a session, and activity start, stop
 * and destroy are forwarded to the shared Chartboost instance. Every SDK call is wrapped so its
 * exception is logged instead of reaching the activity.
 */
package com.renvifen.core.util.analytics.recipients;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

import timber.log.Timber;

public class ChartBoostReceiver implements AnalyticsReceiver, Application.ActivityLifecycleCallbacks {

	private final ChartboostDelegate delegate;

	public ChartBoostReceiver() {
		// The delegate answers false to every should-request and should-display question and
		// leaves every did-callback empty.
		delegate = new ChartboostDelegate() {

			@Override
			public boolean shouldRequestInterstitial(String s) {
				return false;
			}

			@Override
			public boolean shouldDisplayInterstitial(String s) {
				return false;
			}

			@Override
			public void didCacheInterstitial(String s) {

			}

			@Override
			public void didFailToLoadInterstitial(String s) {

			}

			@Override
			public void didDismissInterstitial(String s) {

			}

			@Override
			public void didCloseInterstitial(String s) {

			}

			@Override
			public void didClickInterstitial(String s) {

			}

			@Override
			public void didShowInterstitial(String s) {

			}

			@Override
			public boolean shouldDisplayLoadingViewForMoreApps() {
				return false;
			}

			@Override
			public boolean shouldRequestMoreApps() {
				return false;
			}

			@Override
			public void didCacheMoreApps() {

			}

			@Override
			public boolean shouldDisplayMoreApps() {
				return false;
			}

			@Override
			public void didFailToLoadMoreApps() {

			}

			@Override
			public void didDismissMoreApps() {

			}

			@Override
			public void didCloseMoreApps() {

			}

			@Override
			public void didClickMoreApps() {

			}

			@Override
			public void didShowMoreApps() {

			}

			@Override
			public boolean shouldRequestInterstitialsInFirstSession() {
				return false;
			}

		};
		// Registering here means lifecycle forwarding only begins for activities created after
		// this receiver is constructed.
		com.renvifen.core.Application.getInstance().registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void log(AnalyticsEvent event, String message, Params params) {
		// noop
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
        try {
            // The app id and signature are read from AdConfig.getCurrentConfiguration() on each
            // activity creation, so a configuration change takes effect on the next created
            // activity.
            Chartboost.sharedChartboost().onCreate(activity, AdConfig.getCurrentConfiguration().getChartboostAppId(), AdConfig.getCurrentConfiguration().getChartboostAppSignature(), delegate);
            // The session is started right after onCreate, in that order, on each activity
            // creation.
            Chartboost.sharedChartboost().startSession();
        } catch (Exception e) {
            // Any exception from the SDK is logged and swallowed so a failing ad library cannot
            // break activity creation.
            Timber.e(e, "caught exception");
        }

	}

	@Override
	public void onActivityStarted(Activity activity) {
        try {
            // Paired with onStop below, so Chartboost sees the same start/stop sequence as each
            // activity.
            Chartboost.sharedChartboost().onStart(activity);
        } catch (Exception e) {
            Timber.e(e, "caught exception");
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
            Chartboost.sharedChartboost().onStop(activity);
        } catch (Exception e) {
            Timber.e(e, "caught exception");
        }

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
        try {
            // Destroy is forwarded per activity; failures are only logged.
            Chartboost.sharedChartboost().onDestroy(activity);
        } catch (Exception e) {
            Timber.e(e, "caught exception");
        }

	}
}
