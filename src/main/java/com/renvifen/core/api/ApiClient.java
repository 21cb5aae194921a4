/*
 * Declares how API requests are sent: an APIRequest paired with a typed response handler, or a raw
 * Volley Request queued directly.
 */
package com.renvifen.core.api;

import com.android.volley.Request;

/**
 * Interface for API clients.
 */
public interface ApiClient {
    void run(APIRequest request, final TypedAsyncHttpResponseHandler responseHandler);
    void enqueue(Request request);
}
