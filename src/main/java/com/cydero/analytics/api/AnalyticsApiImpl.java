/*
 * Talks to the analytics collector over HTTP through a Retrofit adapter built once in the
 * constructor, with bodies encoded as MessagePack by MsgPackConverter and error bodies read by
 * MsgPackErrorHandler. Device registration runs asynchronously and reports the token or a failure
 * to the caller's listener. Event batches are posted synchronously and reduced to a boolean. Both
 * requests carry the API key read from Settings at the time of each call.
 */
package com.cydero.analytics.api;

import com.cydero.analytics.DeviceTokenListener;
import com.cydero.analytics.PropertiesProvider;
import com.cydero.analytics.Settings;
import com.cydero.analytics.model.MessageDto;
import com.cydero.analytics.model.RegistrationResult;
import com.cydero.analytics.util.LogUtils;

import org.jetbrains.annotations.NotNull;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implementation of the api
 */
public final class AnalyticsApiImpl implements AnalyticsApi {

    @NotNull
    private final Settings settings;
    @NotNull
    private final PropertiesProvider propertiesProvider;
    @NotNull
    private final RestAnalyticsApi restAnalyticsApi;

    public AnalyticsApiImpl(@NotNull Settings settings,
                            @NotNull PropertiesProvider propertiesProvider) {
        this.settings = settings;
        this.propertiesProvider = propertiesProvider;
        // The system property is read only here, so setting it after construction does not move an
        // existing instance to another endpoint; without it the interface's default endpoint is
        // used.
        String endPoint = System.getProperty("override.analytics.endpoint", RestAnalyticsApi.DEFAULT_END_POINT);

        // Retrofit's BASIC request and response log lines are forwarded to LogUtils, and the
        // converter encodes request bodies and decodes the registration reply.
        restAnalyticsApi = new RestAdapter.Builder()
                .setConverter(new MsgPackConverter())
                .setErrorHandler(new MsgPackErrorHandler())
                .setEndpoint(endPoint)
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String message) {
                        LogUtils.log(message);
                    }
                })
                .build()
                .create(RestAnalyticsApi.class);
    }

    @Override
    public void registerDevice(@NotNull final DeviceTokenListener registrationListener) {

        Callback<RegistrationResult> cb = new Callback<RegistrationResult>() {
            @Override
            public void success(@NotNull RegistrationResult registrationResult, Response response) {
                registrationListener.onDeviceTokenRetrieved(registrationResult.getToken());
            }

            @Override
            public void failure(RetrofitError error) {
                // Each early return hands the listener a plain Throwable naming what was missing,
                // so every failure path notifies the listener once.
                if (error == null) {
                    registrationListener.onDeviceTokenFailed(new Throwable("Unknown"));
                    return;
                }
                Response response = error.getResponse();
                // A null response leaves no HTTP status to inspect, so the 401 hint below cannot
                // be checked.
                if (response == null) {
                    registrationListener.onDeviceTokenFailed(new Throwable("Response was null"));
                    return;
                }
                int status = response.getStatus();
                // log a hint if the API key was rejected
                logUnauthorizedResponse(status);
                // The listener receives the underlying cause, or the RetrofitError itself when it has none.
                Throwable cause = error.getCause();
                registrationListener.onDeviceTokenFailed(cause != null ? cause : error);
            }
        };
        try {
            // Device properties are gathered at call time and sent as the request body; the
            // callback runs later, so the catch below only sees exceptions thrown while the
            // request is being issued.
            restAnalyticsApi.register(settings.apiKey(), propertiesProvider.getProperties(), cb);
        } catch (Exception e) {
            LogUtils.logException(e, "Failed to register device");
        }
    }

    @Override
    public boolean sendEventsBatch(MessageDto routedMessage) {
        // Starts false so that an exception anywhere in the try leaves the method returning false.
        boolean success = false;
        try {
            Response response = restAnalyticsApi.event(settings.apiKey(), routedMessage);
            int responseStatus = response.getStatus();
            // Only 202 counts as success; for example, a 200 reply still yields false and logs the
            // server's reason.
            if (responseStatus == RestAnalyticsApi.ACCEPTED_STATUS) {
                success = true;
            } else {
                success = false;
            }
            if (!success) {
                logUnauthorizedResponse(responseStatus);
                LogUtils.log("Failed to send batch: %s", response.getReason());
            }
        } catch (Exception e) {
            LogUtils.logException(e, "Failed to send batch of events");
        }
        return success;
    }

    /**
     * Adds a hint to the log only for 401; any other status is left to the caller's own message.
     */
    private void logUnauthorizedResponse(int responseStatus) {
        if (responseStatus == RestAnalyticsApi.UNAUTHORIZED_STATUS) {
            LogUtils.log("Unauthorized request. Are you using a valid API key?");
        }
    }
}
