/*
 * Volley error listener for one typed handler. When the error carries a response body, it decodes
 * the body, parses it through the handler, stamps the HTTP status on the result, and reports
 * onFailure to the handler and then to its complete listener. With no body, or when decoding or
 * parsing fails, it reports onError to both instead.
 */
package com.renvifen.core.api.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.RenviFenRuntimeException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import timber.log.Timber;

public class VolleyErrorListener<T> implements Response.ErrorListener {
	private static final String ENCODING = "UTF-8";
	final private static String TAG = VolleyErrorListener.class.getCanonicalName();

	private TypedAsyncHttpResponseHandler<T> responseHandler;
	private Gson deserializer;

	public VolleyErrorListener(TypedAsyncHttpResponseHandler<T> responseHandler, Gson deserializer) {
		this.responseHandler = responseHandler;
		this.deserializer = deserializer;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String json;

		// If we have a network response, let's try to see what it is. Otherwise, we have no
		// data and therefore no recourse (other than telling them that this error happened).

		if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
			// A null error is passed on as is, so a handler's onError can receive null.
			onError(error);
			return;
		}

		try {
			json = new String(error.networkResponse.data, ENCODING);
			Timber.d(json);

			// The handler's parse applies any macro resolution; an empty body makes Gson return
			// null, which is replaced by an empty APIResponse so the status can still be set.
			APIResponse<T> apiResponse = responseHandler.parse(json, deserializer);
			if (apiResponse == null) {
				apiResponse = new APIResponse<T>();
			}
			// The HTTP status overrides any status field parsed from the body; a 404 reply, for
			// example, reports 404.
			apiResponse.setStatusCode(error.networkResponse.statusCode);

			responseHandler.onFailure(apiResponse);
			// The handler is notified before its complete listener; getOnCompleteListener returns
			// a no-op when none is set.
			responseHandler.getOnCompleteListener().onFailure(apiResponse.getStatusCode());
		} catch (UnsupportedCharsetException ex) {
			onError(ex);
		} catch (UnsupportedEncodingException ex) {
			onError(ex);
		} catch (IllegalCharsetNameException ex) {
			onError(ex);
		}  catch (JsonSyntaxException ex) {
			onError(ex);
		} catch (IllegalStateException ex) {
			onError(ex);
		} catch (RenviFenRuntimeException ex) {
			onError(ex);
		}
	}

	/**
	 * Same order as the failure path: handler first, then complete listener.
	 */
	private void onError(Throwable t) {
		responseHandler.onError(t);
		responseHandler.getOnCompleteListener().onError(t);
	}
}
