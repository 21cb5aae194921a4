/*
 * Builds a POST to the game's internal purchase endpoint. It sends a commodity price id and memo
 * along with every field inherited from the purchase request, and the request object itself is the
 * body.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V3InternalPurchaseCreateRequest extends V3PurchaseCreateRequest {

    private static final String ENDPOINT = "/v3/iap/%s/internal";

    @Expose
    private int commodityPriceId;

    @Expose
    private String memo;

    /**
     * Uses the parent's no-argument constructor, so receipt fields stay null and userId and
     * context stay 0, while bundle and store keep their Config values.
     */
    public V3InternalPurchaseCreateRequest(int commodityPriceId, String memo) {
        this.commodityPriceId = commodityPriceId;
        this.memo = memo;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString()), this);
    }
}
