/*
 * Result of an asynchronous HTTP download: the response text, or the exception.
 */
package com.cydero.ads.utils.remote;

public interface HttpDownloadAsyncListener {
    void onRemoteSuccess(String responseText);

    void onRemoteError(Exception exception);
}
