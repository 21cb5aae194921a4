/*
 * Request body listing achievement ids to mark complete, serialized as "ids". toAPIRequest builds
 * a POST to the configured game's complete path with GAMES server affinity.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.Locale;

public class V4AchievementCompletePostRequestDto extends APIRequestWrapper
{
    private static final String TAG = V4AchievementCompletePostRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v4/achievements/%s/complete";

    /**
     * The caller's list is stored by reference, not copied.
     */
    @Expose @SerializedName("ids") ArrayList<Integer> ids;

    public V4AchievementCompletePostRequestDto(ArrayList<Integer> ids)
    {
        this.ids = ids;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, ENDPOINT, Config.GAME), this);
        // Unlike the purchase-completion request, this request sets GAMES affinity before it is
        // returned.
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
