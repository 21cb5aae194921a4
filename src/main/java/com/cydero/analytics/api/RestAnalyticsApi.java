/*
 * Declares the two collector endpoints that AnalyticsApiImpl calls through a Retrofit proxy.
 * Registration is asynchronous and delivers its result to a callback, while event posting blocks
 * and returns the raw response.
 */
package com.cydero.analytics.api;

import com.cydero.analytics.model.MessageDto;
import com.cydero.analytics.model.RegistrationResult;
import com.cydero.analytics.util.PrimitiveDictionary;

import org.jetbrains.annotations.NotNull;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * Retrofit declaration of the collector. Both calls send the API key in the x-cydero-titan-auth
 * header.
 */
interface RestAnalyticsApi {
    String API_AUTHORIZATION_HEADER_KEY = "x-cydero-titan-auth";
    String DEFAULT_END_POINT = "https://preview-collector.vendor.example";
    /**
     * AnalyticsApiImpl treats only this status as a delivered batch and logs an API key hint when
     * it sees 401.
     */
    int ACCEPTED_STATUS = 202;
    int UNAUTHORIZED_STATUS = 401;

    @POST("/register")
    void register(@Header(RestAnalyticsApi.API_AUTHORIZATION_HEADER_KEY) String authKey,
                  @Body PrimitiveDictionary deviceProperties,
                  Callback<RegistrationResult> callback);

    @POST("/event")
    @NotNull
    Response event(@Header(RestAnalyticsApi.API_AUTHORIZATION_HEADER_KEY) String authKey, @Body MessageDto routedMessage);
}
