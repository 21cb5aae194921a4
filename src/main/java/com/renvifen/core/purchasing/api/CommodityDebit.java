/*
 * Holds one price entry for a commodity: price id, denominating commodity id and name, amount, and
 * an in-app SKU read by Gson from the "IAPSku" key.
 */
package com.renvifen.core.purchasing.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommodityDebit implements Serializable {
    private final static String TAG = CommodityDebit.class.getCanonicalName();
    @Expose private int commodityPriceId;
    @Expose private int denominationCommodityId;
    @Expose private String denominationCommodityName;
    @Expose private float price;
    @SerializedName("IAPSku") @Expose private String iapSku;
}
