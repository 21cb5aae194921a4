/*
 * Sends blob GET, PUT and DELETE calls through the shared async HTTP client and turns each outcome
 * into a BlobRequestListener callback. Each public call builds an APIRequest from a request DTO,
 * prepares it and enqueues the Volley request made by getBlobRequest, so all three verbs share one
 * result mapping. Statuses 304, 404 and 409, other HTTP errors and non-network errors arrive as
 * onBlobRequestFailed with a reason; other successes arrive as onBlobRequestSuccessful.
 */
package com.renvifen.core.modules.blobs;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.volley.VolleyRequest;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class BlobManager {

    private static BlobManager instance;

    public static BlobManager getInstance() {
        if (instance == null) {
            instance = new BlobManager();
        }
        return instance;
    }

    public enum BlobRequestFailedReason {
        UNKNOWN (0),
        CONFLICT(1),
        NOT_FOUND (2),
        NOT_MODIFIED(3);

        /**
         * Numeric code for each reason, from 0 for UNKNOWN to 3 for NOT_MODIFIED.
         */
        private int value;

        BlobRequestFailedReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public void fetchFromServer(String blobId, @Nullable String eTag, final BlobRequestListener listener) {
        // A null eTag selects the constructor that leaves the ETag unset, so the GET is
        // unconditional.
        APIRequest request = (eTag == null) ? new BlobGetRequestDto(blobId).toAPIRequest() : new BlobGetRequestDto(blobId, eTag ).toAPIRequest();
        request.prepare();

        APIAsyncClient.getHttpClient().enqueue(getBlobRequest(request, listener));
    }

    public void fetchFromServer(String blobId, final BlobRequestListener listener) {
        fetchFromServer(blobId, null, listener);
    }

    VolleyRequest<byte[]> getBlobRequest(APIRequest request, final BlobRequestListener listener) {
        return new VolleyRequest<byte[]>(request, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without an HTTP response there is no status, body or header to read, so the
                // listener gets UNKNOWN with an empty array and no ETag.
                if(error.networkResponse == null) {
                    Timber.e(error, "Non-network error");
                    listener.onBlobRequestFailed(BlobRequestFailedReason.UNKNOWN, new byte[]{}, null);
                } else {
                    try {
                        int statusCode = error.networkResponse.statusCode;
                        NetworkResponse networkResponse = error.networkResponse;
                        String eTag = networkResponse.headers.get("ETag");
                        // A 409 passes the server's body and ETag so the caller can see the
                        // conflicting version. A 404 passes no body. Any other status is UNKNOWN
                        // with the body.
                        if (statusCode == 409) {
                            listener.onBlobRequestFailed(BlobRequestFailedReason.CONFLICT, networkResponse.data, eTag);
                        } else if (statusCode == 404) {
                            listener.onBlobRequestFailed(BlobRequestFailedReason.NOT_FOUND, null, eTag);
                        } else {
                            listener.onBlobRequestFailed(BlobRequestFailedReason.UNKNOWN, error.networkResponse.data, eTag);
                        }
                    } catch (Exception e) {
                        // An exception while reading the error, such as null headers, still
                        // reaches the listener as UNKNOWN.
                        Timber.e(e, "error in blob request onErrorResponse ");
                        listener.onBlobRequestFailed(BlobRequestFailedReason.UNKNOWN, null, null);
                    }
                }
            }
        }) {
            // Per-request state. Volley runs parseNetworkResponse before deliverResponse, and it
            // records the status and ETag here for the delivery step.
            private int statusCode;
            String eTag;
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                eTag = response.headers.get("ETag");
                // The body is passed on as raw bytes with an empty cache entry; nothing is decoded
                // here.
                return Response.success(response.data, new Cache.Entry());

            }
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }
            @Override
            protected void deliverResponse(byte[] bytes) {
                // A 304 that reaches delivery is reported as a NOT_MODIFIED failure with its ETag,
                // so only other statuses count as success.
                if (statusCode == 304) {
                    listener.onBlobRequestFailed(BlobRequestFailedReason.NOT_MODIFIED, bytes, eTag);
                } else {
                    listener.onBlobRequestSuccessful(bytes, eTag);
                }
            }
        };
    }

    public void putToServer(String blobId, String body, String eTag, BlobRequestListener listener) {
        // The String is encoded with the platform default charset and then sent through the
        // byte-array overload.
        putToServer(blobId, body.getBytes(), eTag, listener);
    }

    public void putToServer(String blobId, Object object, String eTag, BlobRequestListener listener) {
        // The object is serialized to JSON and then passes through the String and byte-array
        // overloads in turn.
        putToServer(blobId, JsonParser.getSerializingInstance().toJson(object), eTag, listener);
    }

    public void putToServer(String blobId, byte[] body, BlobRequestListener listener) {
        putToServer(blobId, body, null, listener);
    }

    public void putToServer(String blobId, byte[] body, String eTag, BlobRequestListener listener) {
        APIRequest request = (eTag == null) ? new BlobPutRequestDto(blobId, body).toAPIRequest() : new BlobPutRequestDto(blobId, body, eTag ).toAPIRequest();
        request.prepare();

        APIAsyncClient.getHttpClient().enqueue(getBlobRequest(request, listener));
    }

    public void delete(String blobId, BlobRequestListener listener) {
        // Deletes share the GET and PUT response mapping, so a 404 here also reaches the listener
        // as NOT_FOUND.
        APIRequest request = new BlobDeleteRequestDto(blobId).toAPIRequest();
        request.prepare();

        APIAsyncClient.getHttpClient().enqueue(getBlobRequest(request, listener));
    }



}
