/*
 * Payload for a batch call: shared headers, default query parameters, a debug log flag, and the
 * batched requests keyed by random UUIDs. Callers add requests, keep the returned UUIDs to declare
 * dependencies, and then call toAPIRequest to get a POST to the batch endpoint with this object as
 * its body.
 */
package com.renvifen.core.api.batching;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BatchedRequestDto extends APIRequestWrapper {
	final private static String TAG = BatchedRequestDto.class.getCanonicalName();
	final private static String ENDPOINT = "/batch";

	@Expose
	private Map<String, String> headers;
	@Expose
	private Map<UUID, BatchedRequestElement> requests;
	@Expose
	private String queryString;
	@Expose
	private boolean log;

	public BatchedRequestDto() {
		headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		requests = new HashMap<UUID, BatchedRequestElement>();
		// Default parameters come from Preferences, limited to APIRequest.MAX_PREFERENCES_AGE.
		queryString = Preferences.getInstance(APIRequest.MAX_PREFERENCES_AGE).toDefaultParams();
		log = Config.DEBUG;
	}

	/**
	 * The returned UUID is the key that BatchedRequest later uses to match this request's response
	 * element.
	 */
	public UUID addRequest(APIRequest request) {
		UUID uuid = UUID.randomUUID();
		requests.put(uuid, BatchedRequestElement.fromAPIRequest(request));
		return uuid;
	}

	public UUID addRequest(UUID dependsOn, APIRequest request) {
		UUID uuid = UUID.randomUUID();
		BatchedRequestElement element = BatchedRequestElement.fromAPIRequest(request);
		// dependsOn is stored as given; the keys returned by addRequest are what identify other
		// elements of this batch.
		element.setDependsOn(dependsOn);
		requests.put(uuid, element);
		return uuid;
	}

	public BatchedRequestElement getRequest(UUID uuid) {
		return requests.get(uuid);
	}

	public void setLog(boolean value) {
		log = value;
	}

	public void setHeaders(Map<String,String> headers) {
		this.headers = headers;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public void setRequests(Map<UUID, BatchedRequestElement> requests) {
		this.requests = requests;
	}

	/**
	 * Returns the live map, so changes made through it alter this batch.
	 */
	public Map<UUID, BatchedRequestElement> getRequests() {
		return requests;
	}

	@Override
	public APIRequest toAPIRequest() {
		// A new APIRequest is built on each call; BatchedRequest's constructor calls this once.
		APIRequest request = new APIRequest(HttpMethod.POST, ENDPOINT, this);
		request.setServerAffinity(ServerAffinity.BATCH);
		return request;
	}
}
