/*
 * Builds a GET for the configured game's autologin record. It puts Config.GAME into the path and
 * routes the request to the users server affinity.
 */
package com.renvifen.jarcore.login.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AutologinGetRequest extends APIRequestWrapper
{
    private static final String ENDPOINT = "/v3/autologins/%s";

    @Override
    public APIRequest toAPIRequest()
    {
        // Locale.US keeps the path formatting the same whatever the device locale. Null takes the
        // place where the other requests pass themselves as the body.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME), null);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
