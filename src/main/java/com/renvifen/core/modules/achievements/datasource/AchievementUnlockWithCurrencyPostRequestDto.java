/*
 * Request body for completing one achievement by purchase. The id is serialized as "id", and
 * toAPIRequest sends it as a POST to a path filled in with the configured game.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AchievementUnlockWithCurrencyPostRequestDto extends APIRequestWrapper
{
    private static final String TAG = AchievementUnlockWithCurrencyPostRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v4/achievements/%s/purchasecompletion";

    @Expose @SerializedName("id")           private int id;

    public AchievementUnlockWithCurrencyPostRequestDto(int id)
    {
        this.id = id;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        // The English locale keeps the path formatting independent of the device locale.
        return new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, ENDPOINT, Config.GAME), this);
    }
}
