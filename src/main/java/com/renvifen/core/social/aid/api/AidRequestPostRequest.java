/*
 * Builds the POST that asks the listed Facebook users for aid under one request id. The path
 * carries Config.GAME, and the instance is the payload, with requestId and facebookUserIds marked
 * @Expose.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AidRequestPostRequest extends APIRequestWrapper {

    private static final String TAG = AidRequestPostRequest.class.getCanonicalName();
    private static final String ENDPOINT = "/v4/aid/%s/request";

    /** Fields */
    @Expose
    private String requestId;
    @Expose
    private String[] facebookUserIds;

    /**
     * Called with only a requestId, varargs stores an empty array, not null. The array is kept by
     * reference, so later edits by the caller reach the payload.
     */
    public AidRequestPostRequest(String requestId, String ... facebookUserIds) {
        this.requestId = requestId;
        this.facebookUserIds = facebookUserIds;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }

}
