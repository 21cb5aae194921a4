/*
 * Builds the body of a POST to /v2/open/ and sends it with USERS server affinity. The game and the
 * push token are read from Config and Preferences when the object is constructed. referralId stays
 * null unless it is set. All three fields are marked @Expose for Gson.
 */
package com.renvifen.core.util.opens;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import org.jetbrains.annotations.Nullable;

public class OpenCreateRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v2/open/";

    @Expose
    private Enums.Games game = Config.GAME;
    @Expose
    private String pushToken = Preferences.getInstance().getGcmRegistrationToken();
    @Expose
    @Nullable
    private String referralId;

    public void setReferralId(String referralId) {
        this.referralId = referralId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // This object is passed in as the request body, so its exposed fields are what gets sent.
        APIRequest request = new APIRequest(HttpMethod.POST, ENDPOINT, this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
