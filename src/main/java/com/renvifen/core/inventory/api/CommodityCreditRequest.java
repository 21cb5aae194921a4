/*
 * Builds a POST to the game's inventory path, carrying this object itself. Callers fill the fields
 * through the setters and then call toAPIRequest. The commodity can be given by id, by key or
 * both. Because quantity is a plain int, a request whose quantity is never set goes out with zero.
 */
package com.renvifen.core.inventory.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Credits (or, with a negative quantity, debits) one commodity; the server answers with the whole
 * inventory.
 */
public class CommodityCreditRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/inventory/%s/";

    /**
     * Boxed, so it stays null until setCommodityId is called, unlike quantity, which starts at 0.
     */
    @Expose private Integer commodityId;
    @Expose private CommodityKey commodityKey;
    @Expose private int quantity;
    @Expose private String memo;
    @Expose private Enums.LedgerEntryType ledgerEntryType;
    @Expose private String referenceId;

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setLedgerEntryType(Enums.LedgerEntryType ledgerEntryType) {
        this.ledgerEntryType = ledgerEntryType;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Config.GAME fills the %s, giving the same path InventoryGetRequest reads; this object is
        // handed to APIRequest with the method and path.
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
    }
}
