/*
 * Handler whose success and failure callbacks do nothing; the shared INSTANCE serves wherever a
 * call's result is to be ignored.
 */
package com.renvifen.core.api;

import org.jetbrains.annotations.Nullable;

/**
 * Used when ignoring the API response
 */
public class DefaultHttpResponseHandler extends AsyncHttpResponseHandler {
    private static final String TAG = DefaultHttpResponseHandler.class.getCanonicalName();
    public static final DefaultHttpResponseHandler INSTANCE = new DefaultHttpResponseHandler();

    @Override
    public void onSuccess(int status, @Nullable String response) {
    }

    @Override
    public void onFailure(int status, @Nullable String response) {
    }
}
