package com.renvifen.core.api.volley;

import com.renvifen.core.api.APIError;

import org.jetbrains.annotations.Nullable;

/**
 * Why a load failed: the server answered with an error (apiError set), the network failed, or
 * something else went wrong.
 */
public class FailureReason {
    public enum FailureType {
        API_ERROR,
        NETWORK_ERROR,
        OTHER
    }

    public final FailureType failureType;
    @Nullable
    public final APIError apiError;

    public FailureReason(FailureType failureType, @Nullable APIError apiError) {
        this.failureType = failureType;
        this.apiError = apiError;
    }
}
