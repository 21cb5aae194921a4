/*
 * report checks the "report" limited event and records it before sending, so an unforced call is
 * dropped if the last report was less than a day ago. The POST runs asynchronously, and its
 * handler saves the returned transaction id only when both the response and its data are non-null.
 * A failure is only logged.
 */
package com.renvifen.core.util.analytics.reporting;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;

import java.util.Locale;

import timber.log.Timber;

/**
 * Reports the logged-in user's device to the server at most once per INTERVAL unless forced. The
 * device details travel in the default query parameters; the server answers with a transaction id,
 * kept in preferences.
 */
public class ReportController {
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int arithmetic before widening to long.
     */
    private static final long INTERVAL = 1000 * 60 * 60 * 24; // one day
    private static final String REPORT_EVENT = "report";
    private static final String ENDPOINT = "/v3/reports/%s/";
    public static final String LAST_TRANSACTION_ID = "reportTransactionId";

    public static void report(boolean force) {
        // force skips only this check; the occurrence below is still recorded, so a forced report
        // also restarts the one-day wait.
        if (!force && !LimitedEvent.sinceInterval(REPORT_EVENT, INTERVAL)) {
            return;
        }
        // Recorded before the request is sent, so a request that fails still counts, and the next
        // unforced attempt waits a full interval.
        LimitedEvent.occur(REPORT_EVENT);
        // The %s takes Config.GAME's toString, not the toLowerString the tournament requests use;
        // the body is an empty JSON object.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), "{}");
        APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<ReportCreatePostResponseDto>(
                new TypeToken<APIResponse<ReportCreatePostResponseDto>>() {}) {
            @Override
            public void onSuccess(APIResponse<ReportCreatePostResponseDto> response) {
                if (response != null && response.getData() != null) {
                    // Overwrites any id saved by an earlier report.
                    Preferences.set(LAST_TRANSACTION_ID, response.getData().getTransactionId());
                }
            }

            @Override
            public void onFailure(APIResponse<ReportCreatePostResponseDto> response) {
                // No retry is made; the next attempt comes from a later call to report.
                Timber.w("Report failed");
            }
        });
    }
}
