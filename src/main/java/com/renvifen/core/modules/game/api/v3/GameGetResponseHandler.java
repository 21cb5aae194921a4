/*
 * Adapts the typed HTTP handler to the game fetch call: the base class parses each reply as an
 * APIResponse wrapping a GameGetResponse, and each callback unwraps that envelope and forwards to
 * an abstract method that subclasses implement.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;

import java.lang.reflect.Type;

import org.jetbrains.annotations.Nullable;

public abstract class GameGetResponseHandler extends TypedAsyncHttpResponseHandler<GameGetResponse> {
    private static final String TAG = GameGetResponseHandler.class.getCanonicalName();

    /**
     * The anonymous TypeToken subclass keeps the full generic type so the parser can build
     * APIResponse<GameGetResponse>.
     */
    private static final Type TYPE = new TypeToken<APIResponse<GameGetResponse>>() {
    }.getType();

    public GameGetResponseHandler() {
        super(TYPE);
    }

    @Override
    public void onSuccess(int i, APIResponse<GameGetResponse> apiResponse) {
        // Passes only the payload on, which may be null, hence the @Nullable on the abstract
        // method.
        onSuccess(i, apiResponse.getData());
    }

    @Override
    public void onFailure(APIResponse<GameGetResponse> apiResponse) {
        onFailure(apiResponse.getError());
    }

    @Override
    public void onError(Throwable throwable) {
        // The throwable is dropped; subclasses learn only that an error happened.
        onError();
    }

    public abstract void onSuccess(int statusCode, @Nullable GameGetResponse response);

    public abstract void onFailure(APIError error);

    public abstract void onError();
}
