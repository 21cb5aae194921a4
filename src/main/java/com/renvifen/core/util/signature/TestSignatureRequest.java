/*
 * Builds a POST to /v2/system/testsigning whose exposed body is a single message field. The
 * constructor always overwrites the "test" initializer, so the body carries the caller's string.
 */
package com.renvifen.core.util.signature;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;

public class TestSignatureRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v2/system/testsigning";

    @Expose
    private String message = "test";

    public TestSignatureRequest(String message) {
        this.message = message;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, ENDPOINT, this);
    }
}
