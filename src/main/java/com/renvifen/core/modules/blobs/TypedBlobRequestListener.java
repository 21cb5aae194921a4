/*
 * Adapts the byte-level blob callbacks into typed ones. Success and failure bodies alike are
 * decoded as UTF-8 JSON with Gson into the Type given at construction. The result is then handed
 * to the matching abstract callback, and decoding errors go to onBlobError.
 */
package com.renvifen.core.modules.blobs;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvifen.core.api.JsonParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * An extension of BlobRequestListener onBlobRequestSuccessful(). This class will parse the blob
 * content and notify the caller with a type object.
 * @see BlobRequestListener
 */
public abstract class TypedBlobRequestListener<T> implements BlobRequestListener {

    private Type type;

    /**
     * This is the type Gson builds. Pass a Class for plain types, or a TypeToken's type when T is
     * generic.
     */
    protected TypedBlobRequestListener(Type type) {
        this.type = type;
    }

    @Override
    public void onBlobRequestSuccessful(@NotNull byte[] content, String eTag) {
        parse(null, content, eTag);
    }

    @Override
    public void onBlobRequestFailed(@NotNull BlobManager.BlobRequestFailedReason reason, byte[] content, String eTag) {
        parse(reason, content, eTag);
    }

    private void parse(BlobManager.BlobRequestFailedReason reason, byte[] content, String eTag) {
        // A null reason is what tells the success path apart from the failure path.
        boolean noFailureReason = (reason == null);

        if (content != null) {
            Gson gson = JsonParser.getDeserializingInstance();
            try{
                String jsonContent = new String(content, "UTF-8");
                Timber.d("Reason: %s Content: %s", reason, jsonContent);
                Object object = gson.fromJson(jsonContent, type);
                if (noFailureReason) {
                    onTypedRequestSuccessful((T)object, eTag);
                } else {
                    onTypedRequestFailed(reason, (T)object, eTag);
                }
            } catch (UnsupportedEncodingException | JsonSyntaxException | IllegalStateException e ) {
                // Bytes that cannot be decoded, or malformed JSON, go to onBlobError instead of
                // either typed callback.
                onBlobError();
            }
        } else {
            // With no body, as after a 404, the failure callback fires with a null blob and
            // whatever reason was passed in.
            onTypedRequestFailed(reason, null, eTag);
        }

    }

    abstract public void onBlobError();

    abstract public void onTypedRequestFailed(BlobManager.BlobRequestFailedReason reason, T blob, String eTag);

    abstract public void onTypedRequestSuccessful(T blob, String eTag);
}
