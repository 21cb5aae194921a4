/*
 * Callback for the outcome of a blob request: failure supplies a reason code with raw data and
 * eTag, success supplies response bytes and eTag.
 */
package com.renvifen.core.modules.blobs;

import org.jetbrains.annotations.NotNull;

public interface BlobRequestListener
{
    void onBlobRequestFailed( @NotNull BlobManager.BlobRequestFailedReason code, byte[] rawData, String eTag );

    void onBlobRequestSuccessful( @NotNull byte[] responseBytes,
                                  String eTag );
}
