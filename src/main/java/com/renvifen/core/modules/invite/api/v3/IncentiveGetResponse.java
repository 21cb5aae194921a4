/*
 * Gson target for a reply that carries a list of incentives inside an APIResponse envelope.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIResponse;

import java.lang.reflect.Type;
import java.util.List;

public class IncentiveGetResponse {

    private static final String TAG = IncentiveGetResponse.class.getCanonicalName();

    /**
     * TypeToken keeps the generic argument that erasure would drop, so a parser can build
     * APIResponse<IncentiveGetResponse>.
     */
    public static final Type TYPE = new TypeToken<APIResponse<IncentiveGetResponse>>() {
    }.getType();

    @Expose List<Incentive> incentives;

    public List<Incentive> getIncentives() {
        return incentives;
    }
}
