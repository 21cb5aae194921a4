// Stand-in for Amazon IAP v1's Receipt.
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;
    /**
     * Item type and subscription period are plain strings here, not the real SDK's own types.
     */
    private final String itemType;
    private final String purchaseToken;
    private final String subscriptionPeriod;

    public Receipt(String sku, String itemType, String purchaseToken, String subscriptionPeriod) {
        this.sku = sku;
        this.itemType = itemType;
        this.purchaseToken = purchaseToken;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() { return sku; }

    public String getItemType() { return itemType; }

    public String getPurchaseToken() { return purchaseToken; }

    public String getSubscriptionPeriod() { return subscriptionPeriod; }
}
