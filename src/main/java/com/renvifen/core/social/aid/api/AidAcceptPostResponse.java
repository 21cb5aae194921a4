package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.social.aid.api.dto.AcceptResponseDto;

import java.util.Map;

/**
 * Successful response from {@link com.renvifen.core.social.aid.api.AidAcceptPostRequest}.
 * This will be a map of requestId to AcceptResponseDto. Each Dto then contains "success"
 * and "error".  see AcceptResponseDto for handling failure due to error message
 */
public class AidAcceptPostResponse {

    private static final String TAG = AidAcceptPostResponse.class.getCanonicalName();

    /**
     * Keyed by request id. The field is not initialised, so it stays null when the body has no
     * results.
     */
    @Expose
    Map<String, AcceptResponseDto> results;

    public Map<String, AcceptResponseDto> getResults() {
        return results;
    }

}
