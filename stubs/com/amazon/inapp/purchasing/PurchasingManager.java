// Stand-in for Amazon IAP v1's PurchasingManager: no store is reachable, so requests get only an id.
package com.amazon.inapp.purchasing;

import java.util.UUID;

public class PurchasingManager {
    public static String initiateGetUserIdRequest() {
        return UUID.randomUUID().toString();
    }
}
