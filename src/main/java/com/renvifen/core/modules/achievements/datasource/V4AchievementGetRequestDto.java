/*
 * Builds a GET of the v4 achievements path for Config.GAME and pins it to the games servers before
 * returning it.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Fetches the achievements with the user's progress, answered with V4AchievementResponseDto.
 */
public class V4AchievementGetRequestDto extends APIRequestWrapper
{
    /**
     * No trailing slash, unlike the v3 inventory path.
     */
    private static final String ENDPOINT = "/v4/achievements/%s";

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, ENDPOINT, Config.GAME));
        // GAMES affinity, where the buddies and incentives requests use USERS.
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
