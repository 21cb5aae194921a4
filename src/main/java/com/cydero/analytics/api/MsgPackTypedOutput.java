/*
 * Wraps already-encoded bytes as a Retrofit body: the length is the array length, and writeTo
 * emits the bytes unchanged.
 */
package com.cydero.analytics.api;

import com.cydero.analytics.util.MsgPackUtil;

import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

/**
 * A MessagePack request body.
 */
class MsgPackTypedOutput implements TypedOutput {
    /**
     * The array is held as given, so changing it after construction changes what is sent.
     */
    private final byte[] bytes;

    MsgPackTypedOutput(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public String fileName() {
        // Null because the body is not sent as a file part.
        return null;
    }

    @Override
    public String mimeType() {
        return MsgPackUtil.MSGPACK_CONTENT_TYPE;
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes);
    }
}
