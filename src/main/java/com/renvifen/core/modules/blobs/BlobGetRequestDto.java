/*
 * Builds the GET request for one blob. The Config.GAME value and the blob id fill the two path
 * slots in that order, and the request is routed to the games server. An optional ETag is attached
 * so the server can compare versions.
 */
package com.renvifen.core.modules.blobs;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

// Request used to GET data associated with a certain blobId.
public class BlobGetRequestDto extends APIRequestWrapper {

    private static final String TAG = BlobGetRequestDto.class.getCanonicalName();

    private static final String ENDPOINT = "/v4/blobs/%s/%s";

    private String blobId;
    private String eTag;

    public BlobGetRequestDto(String blobId) {
        this.blobId = blobId;
    }

    public BlobGetRequestDto(String blobId, String eTag) {
        this.blobId = blobId;
        this.eTag = eTag;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME, this.blobId));
        request.setServerAffinity(ServerAffinity.GAMES);
        // Only the two-argument constructor sets eTag, so a request built from the blob id alone
        // carries no ETag.
        if (eTag != null) {
            request.setETag(eTag);
        }
        return request;
    }
}
