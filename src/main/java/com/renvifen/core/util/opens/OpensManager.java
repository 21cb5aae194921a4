/*
 * Reports an app open to the server, throttled through LimitedEvent under the "open" key. A forced
 * call always sends. Otherwise a request goes out only when LimitedEvent.sinceInterval reports
 * that INTERVAL has passed since the last recorded open. The data from a successful response is
 * stored through Preferences, and an invalid-access-token error clears the stored credentials.
 */
package com.renvifen.core.util.opens;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;

import java.lang.reflect.Type;

import org.jetbrains.annotations.Nullable;

public class OpensManager {

    /**
     * 1000 * 60 * 60 = 3,600,000 ms.
     */
    private static final long INTERVAL = 1000 * 60 * 60; //60 minutes
    private static final String OPEN_EVENT = "open";
    /**
     * Keeps the full generic response type, which erasure would otherwise lose, so the typed
     * handler can parse into it.
     */
    private static final Type TYPE = new TypeToken<APIResponse<OpenCreateResponse>>() {}.getType();

    public static void open(boolean force) {
        open(force, null);
    }

    public static void open(boolean force, @Nullable String referralId) {
        if (force) {
            // The event is recorded before the request runs, so a request that later fails still
            // restarts the interval.
            LimitedEvent.occur(OPEN_EVENT);
            run(referralId);
        } else {
            // When the interval has not passed, the open is dropped; nothing is queued for later.
            if (LimitedEvent.sinceInterval(OPEN_EVENT, INTERVAL)) {
                LimitedEvent.occur(OPEN_EVENT);
                run(referralId);
            }
        }
    }


    private static void run(@Nullable String referralId) {
        OpenCreateRequest openCreateRequest = new OpenCreateRequest();
        if (referralId != null) {
            openCreateRequest.setReferralId(referralId);
        }

        TypedAsyncHttpResponseHandler<OpenCreateResponse> responseHandler = new TypedAsyncHttpResponseHandler<OpenCreateResponse>(TYPE) {
            @Override
            public void onSuccess(int statusCode, APIResponse<OpenCreateResponse> response) {
                if (response != null) {
                    Preferences.set(Application.getContext(), response.getData());
                }
            }

            @Override
            public void onFailure(APIResponse<OpenCreateResponse> response) {
                // 8001: the server no longer accepts the stored credentials
                if (response != null && response.getError() != null && response.getError().getCode() == APIError.INVALID_ACCESS_TOKEN) {
                    Preferences.clearCredentials();
                }
            }
        };

        APIAsyncClient.run(openCreateRequest.toAPIRequest(), responseHandler);
    }
}
