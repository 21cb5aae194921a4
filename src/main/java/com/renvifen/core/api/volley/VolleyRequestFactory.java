/*
 * Builds the Volley request for a single APIRequest and its typed handler. The response body is
 * parsed through the handler. Statuses below 400 are delivered to onSuccess and then to the
 * complete listener, while statuses of 400 and above and parse failures take Volley's error path
 * to a VolleyErrorListener. When the APIRequest carries a file, the body is a multipart form;
 * otherwise the inherited, possibly gzipped, body is sent.
 */
package com.renvifen.core.api.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.mimecraft.Multipart;
import com.squareup.mimecraft.Part;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.RenviFenRuntimeException;
import com.renvifen.core.util.MimeTypeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import timber.log.Timber;

public class VolleyRequestFactory<T> {
	final private static String TAG = VolleyRequestFactory.class.getCanonicalName();

	private static final String ENCODING = "UTF-8";
	private Gson deserializer;

	public VolleyRequestFactory(Gson deserializer) {
		this.deserializer = deserializer;
	}

	public VolleyRequest<APIResponse<T>> build(APIRequest request, final TypedAsyncHttpResponseHandler<T> responseHandler) {
		// Built once and captured by the anonymous request; null when there is no file, and
		// getBody serializes it again on every call.
		final Multipart multipart = this.buildMultipartEntity(request.getFile());

		return new VolleyRequest<APIResponse<T>>(request, new VolleyErrorListener<T>(responseHandler, deserializer)) {
			@Override
			protected Response<APIResponse<T>> parseNetworkResponse(NetworkResponse networkResponse) {
				String json;

				try {
					json = new String(networkResponse.data, ENCODING);
					// Parsing happens before the status check, so error replies are parsed too; an
					// unparsable error body becomes a ParseError rather than a VolleyApiError.
					APIResponse<T> apiResponse = responseHandler.parse(json, deserializer);

					// For example, 404 produces a VolleyApiError holding the parsed response with
					// status 404, while 200 becomes a success carrying status 200.
					if (networkResponse.statusCode >= 400) {
						Timber.e(json);
						VolleyApiError error = new VolleyApiError(apiResponse);
						error.setStatusCode(networkResponse.statusCode);
						return Response.error(error);
					} else {
						Timber.d(json);
						// The status is stored on the response so deliverResponse can pass it to
						// onSuccess.
						apiResponse.setStatusCode(networkResponse.statusCode);
						return Response.success(apiResponse, new Cache.Entry());
					}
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
				} catch (RenviFenRuntimeException error) {
					return Response.error(new ParseError(error));
				}
			}

			@Override
			protected void deliverResponse(APIResponse<T> response) {
				// The two-argument onSuccess forwards to the deprecated overload unless the
				// handler overrides it; the complete listener runs afterwards.
				responseHandler.onSuccess(response.getStatusCode(), response);
				responseHandler.getOnCompleteListener().onSuccess();
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				// The multipart body is never gzipped, which matches VolleyRequest.getHeaders
				// leaving out Content-Encoding when a file is present; an IOException from the
				// in-memory write is rethrown unchecked.
				if(multipart != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						multipart.writeBodyTo(baos);
					} catch (IOException e) {
						Timber.e(e, "IOException writing to ByteArrayOutputStream");
						throw new RuntimeException("Could not write multipart body", e);
					}
					return baos.toByteArray();
				}
				return super.getBody();
			}

			@Override
			public String getBodyContentType() {
				if(multipart != null) {
					// A multipart Content-Type header carries the boundary needed to split the
					// parts, so it is taken from the built multipart rather than fixed.
					return multipart.getHeaders().get("Content-Type");
				}

				return "application/json";
			}

		};
	}

	/**
	 * Produces one form part named picture, using the file's name as given for filename; the
	 * part's content type is set only when MimeTypeUtils finds one.
	 */
	private Multipart buildMultipartEntity(File file) {
		if(file == null){
			return null;
		}else{
			String mimeType = MimeTypeUtils.getMimeTypeForFile(file);
			Part.Builder partBuilder = new Part.Builder()
					.contentDisposition("form-data; name=\"picture\"; filename=\"" + file.getName() + "\"")
					.body(file);
			if(mimeType != null){
				partBuilder.contentType(mimeType);
			}

			return new Multipart.Builder()
					.addPart(partBuilder.build())
					.type(Multipart.Type.FORM)
					.build();
		}
	}
}
