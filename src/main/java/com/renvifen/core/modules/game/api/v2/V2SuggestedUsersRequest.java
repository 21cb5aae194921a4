/*
 * Builds a bodiless GET request for the current user's suggested users, reading the user id from
 * the Preferences singleton on each toAPIRequest call and substituting it into the path.
 */
package com.renvifen.core.modules.game.api.v2;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Preferences;

public class V2SuggestedUsersRequest extends APIRequestWrapper {

    private final static String ENDPOINT = "/v2/dice/users/{userId}/suggestedusers/";

    public V2SuggestedUsersRequest(){}

    @Override
    public APIRequest toAPIRequest(){
        Preferences pref = Preferences.getInstance();
        return new APIRequest(HttpMethod.GET,
                ENDPOINT.replace("{userId}", ""+ pref.getUserId()),
                null);
    }

}
