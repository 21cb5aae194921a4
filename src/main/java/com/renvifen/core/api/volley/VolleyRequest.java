package com.renvifen.core.api.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.renvifen.core.api.APIRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Adapts an APIRequest to Volley: method, prepared URL, retry policy, signature header and
 * optional gzip body.
 */
public abstract class VolleyRequest<T> extends com.android.volley.Request<T> {
	private APIRequest apiRequest;

	public VolleyRequest(APIRequest apiRequest, Response.ErrorListener listener) {
		// apiRequest must already be prepared, since the URL is read here.
		super(apiRequest.getMethod().getVolleyValue(), apiRequest.getPreparedUrl(), listener);

		this.apiRequest = apiRequest;

		/*
		 * Use our own default retry policy when we aren't provided a custom one
		 */
		if(apiRequest.getRetryPolicy() != null){
			setRetryPolicy(apiRequest.getRetryPolicy());
		} else {
			setRetryPolicy(new CyderoDefaultRetryPolicy());
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A new map is built on every call. The signature is always sent; ETag and
		// Content-Encoding are added only when they apply. A request with a file sends its
		// multipart body uncompressed.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-RenviFen-Signature", apiRequest.getSignature());
		if(apiRequest.getETag() != null){
			headers.put("ETag", apiRequest.getETag());
		}
		if(apiRequest.isGzipEnabled() && apiRequest.getFile() == null) {
			headers.put("Content-Encoding", "gzip");
		}

		return headers;
	}

	@Override
	public int compareTo(Request<T> another) {
		// We don't care how requests are compared
		return 0;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] bodyAsBytes = apiRequest.getPreparedBodyAsBytes();

		if (apiRequest.isGzipEnabled()) {
			try {
				ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream(bodyAsBytes.length);
				GZIPOutputStream zipStream = new GZIPOutputStream(byteArrayStream);
				zipStream.write(bodyAsBytes);
				zipStream.close();
				return byteArrayStream.toByteArray();

			} catch (IOException e) {
				throw new AuthFailureError("Compression error", e);
			}
		} else {
			return bodyAsBytes;
		}
	}
}
