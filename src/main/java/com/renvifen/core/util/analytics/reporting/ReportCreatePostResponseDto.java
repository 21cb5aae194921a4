/*
 * Gson-mapped holder for one transactionId value, readable only through its getter.
 */
package com.renvifen.core.util.analytics.reporting;

import com.google.gson.annotations.Expose;

public class ReportCreatePostResponseDto {
    private static final String TAG = ReportCreatePostResponseDto.class.getCanonicalName();

    @Expose private String transactionId;
    public String getTransactionId() {
        return transactionId;
    }
}
