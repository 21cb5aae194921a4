/*
 * Builds a POST of a list of invitees to the current game's v3 batch invite endpoint, routed with
 * USERS server affinity. The payload also carries the user id field, the configured bundle and the
 * Android platform.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

public class InvitationBatchCreateRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/invites/%s/batch";

    @Expose private List<Invitee> invitees;
    @Expose private long userId;
    /**
     * Both defaults are read when the object is built, so a later change to Config.BUNDLE does not
     * reach an existing request.
     */
    @Expose private Enums.Bundle bundle = Config.BUNDLE;
    @Expose private Enums.Platform platform = Enums.Platform.Android;

    public InvitationBatchCreateRequest(List<Invitee> invitees) {
        this.invitees = invitees;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
