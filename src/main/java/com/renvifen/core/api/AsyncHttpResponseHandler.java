/*
 * Specializes the typed handler for untyped JSON. The anonymous TypeToken subclasses capture
 * APIResponse<JsonElement> for parsing, and both callbacks reduce the response to its data's JSON
 * text, or null when there is no data, before calling the string-based abstract methods that
 * subclasses implement.
 */
package com.renvifen.core.api;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.util.MacroResolver;

import org.jetbrains.annotations.Nullable;

public abstract class AsyncHttpResponseHandler extends TypedAsyncHttpResponseHandler<JsonElement> {

    protected AsyncHttpResponseHandler() {
        super(new TypeToken<APIResponse<JsonElement>>() {
        });
    }

    protected AsyncHttpResponseHandler(MacroResolver resolver) {
        super(new TypeToken<APIResponse<JsonElement>>() {
        }, resolver);
    }

    @Override
    public void onSuccess(int status, APIResponse<JsonElement> response) {
        JsonElement data = response.getData();
        onSuccess(status, data == null ? null : data.toString());
    }

    @Override
    public void onFailure(APIResponse<JsonElement> response) {
        JsonElement data = response.getData();
        // The status here is the statusCode field of the parsed response; the HTTP status itself
        // does not reach the failure callback.
        onFailure(response.getStatusCode(), data == null ? null : data.toString());
    }

    public abstract void onSuccess(int status, @Nullable String response);

    public abstract void onFailure(int status, @Nullable String response);
}
