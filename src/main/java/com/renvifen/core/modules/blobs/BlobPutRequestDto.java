/*
 * Builds the PUT request that uploads a blob's raw bytes to the game-scoped blob path on the games
 * server. It can also carry an ETag for the server to check against the stored version.
 */
package com.renvifen.core.modules.blobs;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

// Request used to PUT data associated with a certain blobId.
public class BlobPutRequestDto  extends APIRequestWrapper {

    private static final String TAG = BlobPutRequestDto.class.getCanonicalName();

    private static final String ENDPOINT = "/v4/blobs/%s/%s";

    @Expose
    private String eTag;

    private String blobId;
    private byte[] bytes;

    /**
     * Package-private. BlobManager uses this constructor when no ETag is given.
     */
    BlobPutRequestDto(String blobId, byte[] bytes) {
        this.blobId = blobId;
        this.bytes = bytes;
    }

    public BlobPutRequestDto(String blobId, byte[] bytes, String eTag) {
        this.blobId = blobId;
        this.bytes = bytes;
        this.eTag = eTag;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The anonymous subclass overrides getPreparedBodyAsBytes, so the body sent is exactly the
        // byte array given to the constructor.
        APIRequest request = new APIRequest(HttpMethod.PUT, String.format(Locale.US, ENDPOINT, Config.GAME, this.blobId), this) {
            @Override
            public byte[] getPreparedBodyAsBytes() {
                return BlobPutRequestDto.this.bytes;
            }
        };
        if (eTag != null) {
            request.setETag(eTag);
        }
        request.setServerAffinity(ServerAffinity.GAMES);

        return request;
    }
}
