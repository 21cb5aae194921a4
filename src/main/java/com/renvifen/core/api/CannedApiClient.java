/*
 * Answers APIRequests from registered canned replies instead of the network. run takes the first
 * registered key with the same method whose endpoint starts with the request's endpoint, has the
 * handler parse that key's body, and calls onSuccess below status 400 or onFailure otherwise. When
 * no key matches it throws IllegalArgumentException, and enqueue is not supported.
 */
package com.renvifen.core.api;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

public class CannedApiClient implements ApiClient {

    private static final String TAG = CannedApiClient.class.getCanonicalName();

    public static class CannedResponse {

        public CannedResponse(final int statusCode, final String response) {
            this.statusCode = statusCode;
            this.response = response;
        }

        private int statusCode;

        private String response;

    }


    /**
     * Keys compare by method and endpoint only, so registering again for the same pair replaces
     * the earlier response whatever the params.
     */
    private ConcurrentHashMap<APIRequest, CannedResponse> responses = new ConcurrentHashMap<APIRequest, CannedResponse>();

    @Override
    public void run(final APIRequest request, final TypedAsyncHttpResponseHandler responseHandler) {

        // find the canned response associated with this request
        for (final APIRequest k : ((AbstractMap<APIRequest, CannedResponse>) responses).keySet()) {
            // The stored endpoint must begin with the request's endpoint: a key for "/users/42"
            // answers a request for "/users", but not the reverse.
            if (k.getMethod().equals(request.getMethod()) && k.getEndpoint().startsWith(request.getEndpoint())) {
                // found it, construct the response
                final CannedResponse r = responses.get(k);
                try {
                    final Gson gson = JsonParser.getDeserializingInstance();

                    final APIResponse response = responseHandler.parse(r.response, gson);
                    if (r.statusCode < 400) {
                        responseHandler.onSuccess(r.statusCode, response);
                    } else {
                        responseHandler.onFailure(response);
                    }
                } catch (RenviFenRuntimeException e) {
                    responseHandler.onError(e);
                }

                return;

            }
        }
        throw new IllegalArgumentException("No canned response for request: " + request.toString());

    }

    /**
     * Register a canned response for requests with the same method whose endpoint is a prefix of the key's endpoint
     *
     * @param key
     * @param response
     */
    public void registerCannedResponse(final APIRequest key, final CannedResponse response) {
        responses.put(key, response);
    }

    /**
     * Remove all canned responses
     */
    public void clearCannedResponses() {
        responses.clear();
    }

    @Override
    public void enqueue(final Request request) {
        throw new IllegalArgumentException("Not implemented in canned client");
    }

}
