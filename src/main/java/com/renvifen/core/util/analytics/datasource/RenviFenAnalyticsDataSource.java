/*
 * Sends a batch of ClientEvents to the server as one POST and reports the outcome through a
 * ReportListener. reportEvents wraps the list in a RenviFenAnalyticsPostRequestDto, checks the
 * enable setting, then gives the built request and a response handler to APIAsyncClient, whose
 * callbacks are passed on to the listener.
 */
package com.renvifen.core.util.analytics.datasource;

import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.AsyncHttpResponseHandler;
import com.renvifen.core.util.config.Settings;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Handle all requests and responses to/from server.
 */
public class RenviFenAnalyticsDataSource {
    private static final String TAG = RenviFenAnalyticsDataSource.class.getCanonicalName();

    interface ReportListener {
        void onReportSuccess();
        void onReportFailure();
    }

    public static void reportEvents(final List<ClientEvent> events, final ReportListener listener) {
        RenviFenAnalyticsPostRequestDto postRequestDto = new RenviFenAnalyticsPostRequestDto(events);

        // Events go out only when this setting is true, and it defaults to false; when it is off,
        // the method returns and neither listener method is called.
        if (!Settings.getBoolean("android_event_analytics_enabled", false)) {
            return;
        }

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, @Nullable final String content) {
                listener.onReportSuccess();
            }

            @Override
            public void onFailure(final int statusCode, @Nullable final String content) {
                listener.onReportFailure();
            }

            @Override
            public void onError(final Throwable error) {
                // Errors are reported to the listener the same way as failure responses.
                listener.onReportFailure();
            }
        };
        APIAsyncClient.run(postRequestDto.toAPIRequest(), handler);
    }
}
