/*
 * Sends a group of API requests as one POST and hands the combined response back to each request's
 * own handler. The constructor converts the DTO into an APIRequest. On a transport failure, its
 * error listener reports a single BatchedRequestError to every element's handler and to the
 * optional complete listener. On success, parseNetworkResponse decodes a BatchedResponseDto.
 * deliverResponse then matches each response element to its originating request by UUID, parses
 * the element's content with that request's handler, and dispatches onSuccess or onFailure
 * according to the element's status.
 */
package com.renvifen.core.api.batching;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.OnCompleteListener;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.RenviFenRuntimeException;
import com.renvifen.core.api.volley.VolleyRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class BatchedRequest extends VolleyRequest<BatchedResponseDto> {
	private static final String ENCODING = "UTF-8";
	/**
	 * The same Gson instance decodes both the outer batch envelope and each element's content.
	 */
	private Gson deserializer = JsonParser.getDeserializingInstance();
	private BatchedRequestDto requestDto;
    @Nullable
	private OnCompleteListener onCompleteListener;
	private int statusCode;

	public BatchedRequest(final BatchedRequestDto batchedRequestDto) {
        this(batchedRequestDto, null);
	}

	public BatchedRequest(final BatchedRequestDto batchedRequestDto, @Nullable final OnCompleteListener completeListener) {
        // The anonymous listener is built inside the super call, where instance fields cannot be
        // used yet, so it captures the constructor parameters instead.
        super(batchedRequestDto.toAPIRequest(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BatchedRequestError batchedRequestError;
                try {
                    // networkResponse is null when no HTTP response arrived. The resulting
                    // exception lands in the catch, which wraps the original error, since no
                    // status code is available.
                    int statusCode = error.networkResponse.statusCode;
                    batchedRequestError = new BatchedRequestError(statusCode);
                } catch (Exception e) {
                    Timber.e(e, "Error in batch request");
                    batchedRequestError = new BatchedRequestError(error);
                }

                // Every element handler receives the same error object, whichever element caused
                // the failure.
                for (BatchedRequestElement element : batchedRequestDto.getRequests().values()) {
                    element.getRequest().getHttpResponseHandler().onError(batchedRequestError);
                }
                if(completeListener != null) {
                    completeListener.onError(batchedRequestError);
                }
            }
        });

        requestDto = batchedRequestDto;
        this.onCompleteListener = completeListener;
	}

	@Override
	protected Response<BatchedResponseDto> parseNetworkResponse(NetworkResponse response) {
		String json;

		try {
			json = new String(response.data, ENCODING);
			// The body is deserialized before the status is checked, so a 400-or-above reply that
			// is not valid JSON ends as a ParseError rather than a BatchedRequestError.
			BatchedResponseDto responseDto = deserializer.fromJson(json, BatchedResponseDto.class);

			// For example, status 500 yields BatchedRequestError(500) wrapped in a VolleyError,
			// which Volley routes to the error listener above.
			if (response.statusCode >= 400) {
				Timber.e(json);
				BatchedRequestError error = new BatchedRequestError(response.statusCode);
				return Response.error(new VolleyError(error));
			}

			Timber.d(json);
			return Response.success(responseDto, new Cache.Entry());
		} catch (UnsupportedCharsetException error) {
			return Response.error(new ParseError(error));
		} catch (IllegalCharsetNameException error) {
			return Response.error(new ParseError(error));
		} catch (JsonSyntaxException error) {
			return Response.error(new ParseError(error));
		} catch (IllegalStateException error) {
			return Response.error(new ParseError(error));
		} catch (UnsupportedEncodingException error) {
			return Response.error(new ParseError(error));
		}
	}

	@Override
	protected void deliverResponse(BatchedResponseDto response) {
		for (Map.Entry<UUID, BatchedResponseElement> entry : response.getResponses().entrySet()) {
			// The response key is the UUID that addRequest returned, which links each result back
			// to its APIRequest and handler.
			TypedAsyncHttpResponseHandler httpResponseHandler = requestDto.getRequest(entry.getKey()).getRequest().getHttpResponseHandler();

			APIResponse resp;

			try {
				// A parse failure is reported to that element's onError only, and the loop moves
				// on to the remaining elements.
				resp = httpResponseHandler.parse(entry.getValue().getContent(), deserializer);
			} catch (RenviFenRuntimeException e) {
				httpResponseHandler.onError(e);
				continue;
			}

			int status = entry.getValue().getHttpStatusCode();
			// The per-element status decides the outcome: 201 calls onSuccess(201, resp), while
			// 404 calls onFailure(resp) without passing the status.
			if ( status < 400) {
				httpResponseHandler.onSuccess(status, resp);
			} else {
				httpResponseHandler.onFailure(resp);
			}
		}
        // Runs once after the loop, whatever the individual outcomes were; the per-request
        // handlers' own complete listeners are not notified here.
        if(onCompleteListener != null) {
            onCompleteListener.onSuccess();
        }

	}
}
