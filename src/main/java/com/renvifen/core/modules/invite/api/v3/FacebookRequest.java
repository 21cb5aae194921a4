/*
 * Builds a POST that sends a list of Facebook recipient uids to the current game's v3 invite
 * endpoint, routed with USERS server affinity.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.Locale;

public class FacebookRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/invites/%s/facebookrequest/";

    @Expose private ArrayList<String> recipientFacebookUids;


    public FacebookRequest(ArrayList<String> recipientFacebookUids) {
        this.recipientFacebookUids = recipientFacebookUids;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The game fills %s through its string form, not toLowerString as in FriendListRequest, so
        // the path segment is whatever Config.GAME.toString() returns.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
