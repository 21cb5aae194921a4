/*
 * Describes a POST to /v2/requests that reports an app request sent to one or more Facebook
 * recipients, along with its sender, entity type, promo, offer code and incentive flag. The
 * constructor stores all seven values as given, and toAPIRequest passes this object itself as the
 * request payload.
 */
package com.renvifen.core.modules.invite.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.batching.RequestMode;

import java.util.ArrayList;

public class AppRequestCreateRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v2/requests";

    @Expose private ArrayList<String> recipientFacebookUids;
    @Expose private String facebookRequestId;
    @Expose private String senderFacebookUid;
    @Expose private Enums.AppRequestEntityType entityType;
    @Expose private String promoId;
    @Expose private String offerCode;
    @Expose private boolean isIncentivized;

    public AppRequestCreateRequest(ArrayList<String> recipientFacebookUids, String facebookRequestId,
                                   String senderFacebookUid, Enums.AppRequestEntityType entityType,
                                   String promoId, String offerCode, boolean isIncentivized) {
        this.recipientFacebookUids = recipientFacebookUids;
        this.facebookRequestId = facebookRequestId;
        this.senderFacebookUid = senderFacebookUid;
        this.entityType = entityType;
        this.promoId = promoId;
        this.offerCode = offerCode;
        this.isIncentivized = isIncentivized;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, ENDPOINT, this);
        // HIGH request mode is the only extra setting here; no server affinity is set, unlike the
        // friend-list and v3 invite requests.
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }

}
