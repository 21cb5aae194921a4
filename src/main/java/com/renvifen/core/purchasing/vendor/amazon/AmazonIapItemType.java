/*
 * Lists the three kinds of Amazon in-app purchase item this code distinguishes.
 */
package com.renvifen.core.purchasing.vendor.amazon;

public enum AmazonIapItemType {
    ENTITLED,
    SUBSCRIPTION,
    CONSUMABLE,
}
