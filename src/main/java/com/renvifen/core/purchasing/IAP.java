package com.renvifen.core.purchasing;

/**
 * Market in-app billing (version 2) constants.
 */
public class IAP {
    /**
     * Response codes of the Market billing service, in the order of their numeric values.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR
    }
}
