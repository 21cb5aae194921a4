/*
 * Reports an in-app purchase: product id, name, price in cents and currency code.
 */
package com.cydero.ads.utils.iap;

public interface IapEventListener {
    void reportIapEvent(String productId, String name, int priceCents, String currencyCode);
}
