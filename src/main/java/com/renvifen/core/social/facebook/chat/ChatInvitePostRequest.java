/*
 * Builds a POST request that invites a list of friends, given as numeric ids, to chat. The
 * endpoint path is filled in with the configured game's lower-case name, and the request is pinned
 * to the users server affinity.
 */
package com.renvifen.core.social.facebook.chat;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

public class ChatInvitePostRequest extends APIRequestWrapper {
    private static final String TAG = ChatInvitePostRequest.class.getCanonicalName();

    @Expose
    private List<Long> friends;

    private final static String ENDPOINT = "/v4/fbchat/%s/invite/";

    public ChatInvitePostRequest(List<Long> friends) {
        this.friends = friends;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the formatted path the same whatever the device's locale is.
        APIRequest out = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString()), this);
        out.setServerAffinity(ServerAffinity.USERS);
        return out;
    }
}
