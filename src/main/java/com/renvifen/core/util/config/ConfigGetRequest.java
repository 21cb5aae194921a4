/*
 * Builds a GET request for the config endpoint, putting Config.GAME into the v3 path and pinning
 * the request to the USERS server affinity.
 */
package com.renvifen.core.util.config;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class ConfigGetRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/config/%s";

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the formatted path the same whatever the device's default locale is.
        APIRequest request = new APIRequest(HttpMethod.GET,
                String.format(Locale.US, ENDPOINT, Config.GAME));
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }

}
