/*
 * Builds the POST that accepts aid requests. Config.GAME fills the path, and the instance itself
 * is the payload, whose only @Expose field for Gson is the requestIds array.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AidAcceptPostRequest extends APIRequestWrapper {

    private static final String TAG = AidAcceptPostRequest.class.getCanonicalName();
    private static final String ENDPOINT = "/v4/aid/%s/accept";

    /** Fields */
    @Expose
    private String[] requestIds;

    public AidAcceptPostRequest(String ... requestIds) {
        this.requestIds = requestIds;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the formatting independent of the device locale; a game of "abc" yields
        // /v4/aid/abc/accept.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US,ENDPOINT,Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }

}
