/*
 * Builds a PUT that reports a count against one invite code at the current game's v3 invite path.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class InvitationRewardRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/invites/%1$s/%2$s";

    @Expose private String inviteCode;
    @Expose private int count;

    public InvitationRewardRequest(String inviteCode, int count) {
        this.inviteCode = inviteCode;
        this.count = count;
    }

    @Override
    public APIRequest toAPIRequest() {
        // %1$s takes the game and %2$s the invite code, so code "abc" gives
        // /v3/invites/<game>/abc; no server affinity is set.
        return new APIRequest(HttpMethod.PUT, String.format(Locale.US, ENDPOINT, Config.GAME, inviteCode), this);
    }
}
