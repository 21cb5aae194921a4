/*
 * Builds the POST that reports a store purchase receipt for a user, placing the user id in the
 * path and the store, receipt, signature and store user id in the request body.
 */
package com.renvifen.core.purchasing.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class PurchaseCreateRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v2/dice/users/%d/purchases/";

    private long userId;

    @Expose
    private int store;
    @Expose
    private String storeReceiptData;
    @Expose
    private String storeReceiptSignature;
    @Expose
    private String storeUserId;

    public PurchaseCreateRequest(long wbUserId, Enums.Store aStore, String receipt, String signature, String storeUserId) {
        this.userId = wbUserId;
        // The store is sent as its enum ordinal, so reordering Enums.Store changes the number
        // the server receives.
        this.store = aStore.ordinal();
        this.storeReceiptData = receipt;
        this.storeReceiptSignature = signature;
        this.storeUserId = storeUserId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the id in ASCII digits, so user 42 gives /v2/dice/users/42/purchases/.
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, userId), this);
    }
}
