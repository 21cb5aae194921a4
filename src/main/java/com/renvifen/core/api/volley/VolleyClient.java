/*
 * ApiClient backed by one Volley RequestQueue with no cache, a HurlStack network and ten
 * dispatcher threads. The queue starts in the constructor, so requests are dispatched as soon as
 * they are added. run converts an APIRequest and its handler into a Volley request through
 * VolleyRequestFactory, while enqueue accepts a ready-made Volley request such as a
 * BatchedRequest.
 */
package com.renvifen.core.api.volley;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.ApiClient;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;

import java.util.concurrent.Executors;

public class VolleyClient implements ApiClient {
	final private static String TAG = VolleyClient.class.getCanonicalName();

	private static final int DEFAULT_THREAD_POOL_SIZE = 10;

	private Gson deserializer = JsonParser.getDeserializingInstance();
	private RequestQueue queue;

	public VolleyClient() {
		this(true);
	}

	/**
	 * @param useDefaultDelivery When true, Volley's default response delivery is used; otherwise responses
	 *                           are delivered on a single background thread
	 */
	public VolleyClient(boolean useDefaultDelivery) {
		// Volley's default delivery runs callbacks on the Android main thread; the other branch
		// runs them one at a time, in order, on a single background thread.
		if (useDefaultDelivery) {
			queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), DEFAULT_THREAD_POOL_SIZE);
		} else {
			queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), DEFAULT_THREAD_POOL_SIZE, new ExecutorDelivery(Executors.newSingleThreadExecutor()));
		}
		queue.start();
	}

	@Override
	public void run(APIRequest request, TypedAsyncHttpResponseHandler handler) {
		queue.add(convertRequest(request, handler));
	}

	@Override
	public void enqueue(Request request) {
		// Adds the request unchanged; unlike run, this path does not call prepare or disable
		// caching.
		queue.add(request);
	}

	private Request convertRequest(APIRequest request, TypedAsyncHttpResponseHandler handler) {
		// prepare must run before build, because the VolleyRequest constructor reads the prepared
		// URL.
		request.prepare();
		// A new factory is created per request, but every factory shares this client's Gson
		// instance.
		VolleyRequestFactory factory = new VolleyRequestFactory<>(deserializer);
		Request internalRequest = factory.build(request, handler);
		internalRequest.setShouldCache(false);

		return internalRequest;
	}
}
