/*
 * Describes one Amazon in-app item (type, price, title, description and icon URL) for Gson
 * serialization. Only the item type can change after construction.
 */
package com.renvifen.core.purchasing.vendor.amazon;

import com.google.gson.annotations.Expose;

public class AmazonIapItemDto {

    private static final String TAG = AmazonIapItemDto.class.getCanonicalName();

    @Expose
    private AmazonIapItemType itemType;

    @Expose
    private String price;

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private String smallIconUrl;

    public AmazonIapItemDto (AmazonIapItemType itemType, String price, String title, String description, String smallIconUrl) {
        this.itemType = itemType;
        this.price = price;
        this.title = title;
        this.description = description;
        this.smallIconUrl = smallIconUrl;
    }

    /**
     * Lets the test harness switch an item from ENTITLED to CONSUMABLE after it is built.
     */
    public void setItemType(AmazonIapItemType itemType) {
        this.itemType = itemType;
    }
}
