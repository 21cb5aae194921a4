package com.renvifen.core.api.batching;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.HttpMethod;

import java.util.UUID;

/**
 * One request inside a batch: method, path (GET/DELETE params in its query) and JSON body. The
 * batch carries the shared headers and default query parameters.
 */
public class BatchedRequestElement {
	@Expose private HttpMethod method;
	@Expose private String url;
	@Expose private String body;
	@Expose private UUID dependsOn;

	/** Kept for its response handler; not sent. */
	private transient APIRequest request;

	public static BatchedRequestElement fromAPIRequest(APIRequest request) {
		BatchedRequestElement element = new BatchedRequestElement();
		element.request = request;
		element.method = request.getMethod();
		element.url = request.getEndpoint();
		if (HttpMethod.GET.equals(request.getMethod()) || HttpMethod.DELETE.equals(request.getMethod())) {
			if (request.getParams() != null) {
				element.url += "?" + request.getParams();
			}
		} else {
			element.body = request.getParams() != null ? request.getParams() : "";
		}
		return element;
	}

	public void setDependsOn(UUID dependsOn) {
		this.dependsOn = dependsOn;
	}

	public APIRequest getRequest() {
		return request;
	}
}
