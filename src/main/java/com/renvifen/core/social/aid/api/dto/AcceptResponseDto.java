package com.renvifen.core.social.aid.api.dto;

import com.renvifen.core.api.APIError;

/**
 * A report of one aid accept request: either a success or a failure with an error.
 */
public class AcceptResponseDto {

    private static final String TAG = AcceptResponseDto.class.getCanonicalName();

    /**
     * Defaults to false when the field is missing, so an absent flag reads as a failure.
     */
    private boolean isSuccess;

    /**
     * non-null if there was an error, null if no error
     */
    private APIError error;

    public boolean isSuccess() {
        return isSuccess;
    }

    public APIError getError() {
        return error;
    }
}
