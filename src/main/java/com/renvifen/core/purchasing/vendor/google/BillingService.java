package com.renvifen.core.purchasing.vendor.google;

/**
 * The Market billing (version 2) requests that ResponseHandler reports on.
 */
public class BillingService {
    /** A request to buy one product. */
    public static class RequestPurchase {
    }

    /** A request to restore the user's earlier transactions. */
    public static class RestoreTransactions {
    }
}
