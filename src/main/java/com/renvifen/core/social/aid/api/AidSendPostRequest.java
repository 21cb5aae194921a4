/*
 * Builds the POST that sends aid to the listed Facebook users under one request id. It has the
 * same shape as the request and accept calls but targets the send path of Config.GAME.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AidSendPostRequest extends APIRequestWrapper {

    private static final String TAG = AidSendPostRequest.class.getCanonicalName();
    private static final String ENDPOINT = "/v4/aid/%s/send";

    /** Fields */
    @Expose
    private String requestId;
    @Expose
    private String[] facebookUserIds;

    public AidSendPostRequest(String requestId, String ... facebookUserIds) {
        this.requestId = requestId;
        this.facebookUserIds = facebookUserIds;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The instance is the payload, so requestId and facebookUserIds, both @Expose, travel in
        // the body while only the game sits in the URL; USERS affinity is set before returning.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }

}
