/*
 * Holds a list of ClientEvents and turns itself into a POST APIRequest for the events endpoint.
 */
package com.renvifen.core.util.analytics.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

/**
 * An API request to report events.
 */
public class RenviFenAnalyticsPostRequestDto extends APIRequestWrapper {
    private static final String TAG = RenviFenAnalyticsPostRequestDto.class.getCanonicalName();
    /**
     * The %s is filled with Config.GAME when the request is built.
     */
    private static final String ENDPOINT = "/v3/events/%s/";

    /** The events we are reporting */
    @Expose private List<ClientEvent> compactEvents;

    public RenviFenAnalyticsPostRequestDto(List<ClientEvent> compactEvents) {
        super();
        this.compactEvents = compactEvents;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the formatting the same on any device locale; this wrapper, whose
        // exposed field is the event list, is passed as the request body.
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
    }
}
