/*
 * Builds the API request that deletes one blob, formatting the path from the configured game and
 * the blob id and routing it to the games server affinity. Only code in this package can construct
 * it, passing the id before toAPIRequest is called.
 */
package com.renvifen.core.modules.blobs;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class BlobDeleteRequestDto extends APIRequestWrapper
{
    private static final String TAG = BlobDeleteRequestDto.class.getCanonicalName();
    /**
     * The first placeholder takes Config.GAME and the second takes the blob id.
     */
    private static final String ENDPOINT = "/v4/blobs/%s/%s";
    private String blobId;

    BlobDeleteRequestDto(String blobId)
    {
        this.blobId = blobId;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest request = new APIRequest(HttpMethod.DELETE, String.format(Locale.US, ENDPOINT, Config.GAME, blobId))
        {
            @Override
            public byte[] getPreparedBodyAsBytes ()
            {
                // Null here means the DELETE is built with no body bytes.
                return null;
            }
        };
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
