/*
 * Holds a blob's raw bytes together with the ETag the server gave for that version. Only eTag is
 * marked for Gson exposure.
 */
package com.renvifen.core.modules.blobs;

import com.google.gson.annotations.Expose;

public class BlobResponseDto {
    private static final String TAG = BlobResponseDto.class.getCanonicalName();

    @Expose
    private String eTag;

    private byte[] bytes;

    BlobResponseDto(byte[] bytes, String eTag) {
        this.bytes = bytes;
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
