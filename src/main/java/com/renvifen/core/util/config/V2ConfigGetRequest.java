/*
 * Reuses the parent's shape, a GET with Config.GAME in the path and USERS affinity, but targets
 * the v2 settings path instead. It replaces toAPIRequest entirely rather than calling super.
 */
package com.renvifen.core.util.config;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V2ConfigGetRequest extends ConfigGetRequest {

    private static final String ENDPOINT = "/v2/%s/config/settings";

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET,
                String.format(Locale.US, ENDPOINT, Config.GAME));
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }

}
