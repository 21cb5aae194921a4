/*
 * Sends a store receipt to the server as a POST to the game's purchase endpoint, with the request
 * object itself as the body. Bundle and store start from Config. The receipt constructor overrides
 * store, copies the receipt data, signature and store user id, and reads the user id from
 * Preferences. Context and reference id are not constructor arguments and are only set through
 * their setters after construction.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.Locale;

public class V3PurchaseCreateRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/iap/%s/";

    @Expose
    private Enums.Bundle bundle = Config.BUNDLE;

    @Expose
    private Enums.Store store = Config.STORE;

    @Expose
    private String storeReceiptData;

    @Expose
    private String storeReceiptSignature;

    @Expose
    private String storeUserId;

    @Expose
    private int context;

    @Expose
    private long userId;

    @Expose
    private boolean isDebug;

    @Expose
    private String referenceId;

    /**
     * Leaves receipt fields and referenceId null and userId, context and isDebug at their
     * defaults; the internal-purchase subclass builds on this form.
     */
    public V3PurchaseCreateRequest() {}

    public V3PurchaseCreateRequest(Enums.Store store, String storeReceiptData, String storeReceiptSignature, String storeUserId) {
        this.store = store;
        this.storeReceiptData = storeReceiptData;
        this.storeReceiptSignature = storeReceiptSignature;
        this.storeUserId = storeUserId;
        // The user id is captured once here, so a later change in Preferences does not reach an
        // existing request.
        userId = Preferences.getInstance().getUserId();
    }

    public void setContext(int context) {
        this.context = context;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getStoreReceiptData() {
        return storeReceiptData;
    }

    public int getContext() {
        return context;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The %s is filled under Locale.US with the lowercased game name, giving "/v3/iap/<game>/"
        // with its trailing slash.
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString()), this);
    }
}
