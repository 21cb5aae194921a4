/*
 * Base class for callbacks that receive a typed APIResponse. It holds the Gson target type for T,
 * an optional MacroResolver, and an optional OnCompleteListener. Request code calls parse on the
 * response body and then one of onSuccess, onFailure or onError. Their default bodies are empty,
 * so a subclass overrides only the outcomes it cares about. getOnCompleteListener never returns
 * null, so callers can notify completion without a check.
 */
package com.renvifen.core.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.util.MacroResolver;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class TypedAsyncHttpResponseHandler<T> {
	final private static String TAG = TypedAsyncHttpResponseHandler.class.getCanonicalName();
	/**
	 * Gson target for parse. A TypeToken subclass keeps the full generic type that erasure would
	 * strip from T.
	 */
	final private Type type;
	final private MacroResolver macroResolver;
    private OnCompleteListener onCompleteListener;

	public TypedAsyncHttpResponseHandler(TypeToken token) {
		this.type = token.getType();
		this.macroResolver = null;
	}

	public TypedAsyncHttpResponseHandler(TypeToken token, MacroResolver macroResolver) {
		this.type = token.getType();
		this.macroResolver = macroResolver;
	}

	/**
	 * Lets subclasses that already hold a reflected Type skip the TypeToken.
	 */
	protected TypedAsyncHttpResponseHandler(Type type) {
		this.type = type;
		this.macroResolver = null;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Forwards to the deprecated one-argument overload, so the status code is lost unless a
	 * subclass overrides this two-argument form.
	 */
	public void onSuccess(int statusCode, APIResponse<T> response) {
		onSuccess(response);
	}

	@Deprecated
	public void onSuccess(APIResponse<T> response) { }

	public void onError(Throwable error) { }

	public void onFailure(APIResponse<T> response) { }

	/**
	 * Macros are resolved before Gson sees the text. Any runtime exception from Gson is wrapped in
	 * the checked RenviFenRuntimeException, so callers must handle it. The result can be null,
	 * which VolleyErrorListener guards against.
	 */
	public APIResponse<T> parse(String body, Gson gson) throws RenviFenRuntimeException {
		// Only the second constructor supplies a resolver; with the other two the body goes to
		// Gson unchanged.
		final String resolvedBody = macroResolver != null ? macroResolver.resolve(body) : body;
		try {
			return gson.fromJson(resolvedBody, this.getType());
		} catch(RuntimeException error) {
			throw new RenviFenRuntimeException(error);
		}
	}

    public void setOnCompleteListener(@Nullable OnCompleteListener completeListener) {
        onCompleteListener = completeListener;
    }

    @NotNull
    public OnCompleteListener getOnCompleteListener() {
        // With no listener set, each call builds a fresh no-op instance.
        if (onCompleteListener == null) {
            // noop listener
            return new OnCompleteListener() {
                @Override
                public void onError(Throwable error) {

                }

                @Override
                public void onFailure(int statusCode) {

                }

                @Override
                public void onSuccess() {

                }
            };
        }

        return onCompleteListener;
    }
}
