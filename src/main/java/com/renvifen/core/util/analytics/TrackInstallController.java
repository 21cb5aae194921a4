/*
 * Sends a TrackInstallCreateRequest through APIAsyncClient with the default response handler, only
 * when LimitedEvent.isFirst accepts the "track_install" key; otherwise trackInstall does nothing.
 */
package com.renvifen.core.util.analytics;

import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.util.LimitedEvent;

public class TrackInstallController
{
	@SuppressWarnings("UnusedDeclaration")
	private static final String TAG = TrackInstallController.class.getCanonicalName();

	private static final String EVENT = "track_install";

	public static void trackInstall()
	{
		if (LimitedEvent.isFirst(EVENT))
		{
			APIAsyncClient.run(new TrackInstallCreateRequest(), DefaultHttpResponseHandler.INSTANCE);
		}
	}
}
