/*
 * Holds the purchase message and expiration date that Gson fills from the Core_PurchaseMessage and
 * Core_ExpirationDate keys; the class has getters only.
 */
package com.renvifen.core.purchasing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CommodityMetaData {
    private static final String TAG = CommodityMetaData.class.getCanonicalName();

    @SerializedName("Core_PurchaseMessage")
    @Expose
    private String message;

    @SerializedName("Core_ExpirationDate")
    @Expose
    private Date expirationDate;

    public String getMessage() {
        return message;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
