/*
 * Pairs non-standard HTTP statuses with their numeric codes; MAINTENANCE_MODE uses 569, outside
 * the standard range.
 */
package com.renvifen.core.api;

public enum ExtendedHttpStatus {
    MAINTENANCE_MODE(569)
    ;


    private int statusCode;


    ExtendedHttpStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
