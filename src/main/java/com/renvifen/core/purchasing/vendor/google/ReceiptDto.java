/*
 * Gson target for a Google purchase receipt's JSON. It holds the order and product details, but
 * only the purchase token can be read back through a getter.
 */
package com.renvifen.core.purchasing.vendor.google;

import com.google.gson.annotations.Expose;

public class ReceiptDto {

    private static final String TAG = ReceiptDto.class.getCanonicalName();

    @Expose
    private String packageName;

    @Expose
    private String orderId;

    /**
     * Stored as a long so the JSON number keeps its full range when Gson fills it.
     */
    @Expose
    private long purchaseTime;

    @Expose
    private String productId;

    @Expose
    private int purchaseState;

    @Expose
    private String developerPayload;

    @Expose
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
