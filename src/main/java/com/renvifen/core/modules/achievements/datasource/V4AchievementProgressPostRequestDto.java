/*
 * Request body carrying integer-keyed quantities, posted to the configured game's progress path
 * with GAMES server affinity.
 */
package com.renvifen.core.modules.achievements.datasource;

import android.util.SparseIntArray;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.HashMap;
import java.util.Locale;

public class V4AchievementProgressPostRequestDto extends APIRequestWrapper
{
    private static final String TAG = V4AchievementProgressPostRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v4/achievements/%s/progress";

    /**
     * The values are copied out of the SparseIntArray into a map that Gson serializes as key-value
     * pairs.
     */
    @Expose HashMap<Integer, Integer> quantities;

    public V4AchievementProgressPostRequestDto(SparseIntArray newQuantities)
    {
        quantities = new HashMap<>();
        // Walks the sparse array by index with keyAt and valueAt. Its keys are unique, so no put
        // overwrites another, and an empty array gives an empty map.
        for (int i = 0; i < newQuantities.size(); i++)
            quantities.put(newQuantities.keyAt(i), newQuantities.valueAt(i));
    }

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
