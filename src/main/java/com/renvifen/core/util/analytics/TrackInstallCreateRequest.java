/*
 * Builds a POST that reports an install for the configured game. It fills the game into the
 * endpoint path, sends this object as the request payload and routes the request to the games
 * server affinity.
 */
package com.renvifen.core.util.analytics;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Path: /v3/installs/{game}
 * Method: post
 *
 */
public class TrackInstallCreateRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/installs/%s";

    @Expose
    private Enums.Games game = Config.GAME;

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the formatting independent of the device locale.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
