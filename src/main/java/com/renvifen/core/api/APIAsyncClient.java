/*
 * Sends API requests through a replaceable HTTP client, routing each one by its request mode.
 * ALONE requests go out at once and LOW requests wait in a shared queue. A HIGH request joins the
 * queue and drains it, sending a single request alone or several as one batch. Requests sent alone
 * first get their handler's completion listener wrapped so connectivity state hears every outcome;
 * when offline they are refused with an error and a throttled toast. Requests started from a
 * wrapper also record their class in a shared list until completion, and isRunning reads that
 * list.
 */
package com.renvifen.core.api;

import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.batching.BatchedRequestDto;
import com.renvifen.core.api.volley.VolleyClient;
import com.renvifen.core.util.Connectivity;
import com.renvifen.core.util.SafeToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import timber.log.Timber;

/**
 * Sends API requests, either alone or batched according to their request mode.
 */
public final class APIAsyncClient {

    public static final String AGENT_STRING = "Cydero + %s/%s (%s)";

	//connection failure toasts are shown at most once per this duration
	private static final long FAILURE_TOAST_SILENT_PERIOD = 5000;
	/**
	 * This is a list rather than a set, so two requests of the same class both appear. Each
	 * completion removes one entry, and isRunning stays true until the last one finishes.
	 */
	private static final List<Class> runningRequests = new ArrayList<Class>();
	//connectivity reporting listeners mapped to the listener each one wraps
	private static final Map<OnCompleteListener, OnCompleteListener> connectivityWrappers =
			Collections.synchronizedMap(new WeakHashMap<OnCompleteListener, OnCompleteListener>());

    private APIAsyncClient() {}

    /**
     * Every send path reads this at send time, so a client set through setHttpClient also applies
     * to requests still waiting in the queue.
     */
    public static ApiClient HTTP_CLIENT = new VolleyClient();

    public static void setHttpClient(ApiClient apiClient) {
        HTTP_CLIENT = apiClient;
    }

    public static ApiClient getHttpClient() {
        return HTTP_CLIENT;
    }

    /**
	 * Runs the wrapped request and records its class as running until a response arrives.
	 */
	public static void run(final APIRequestWrapper req, final TypedAsyncHttpResponseHandler handler) {
		//Clear our knowledge of this req when the request completes
		handler.setOnCompleteListener(new OnCompleteListener() {

			@Override
			public void onSuccess() {
				onComplete();
			}

			@Override
			public void onFailure(int statusCode) {
				onComplete();
			}

			@Override
			public void onError(Throwable error) {
				onComplete();
			}

			// All three outcomes end here, removing one entry for this request's class under the
			// same lock used for adding it.
			private void onComplete() {
				synchronized (runningRequests) {
					runningRequests.remove(req.getClass());
				}
			}
		});

		// The class is recorded before dispatch, so isRunning is already true while the request is
		// queued or in flight.
		synchronized (runningRequests) {
			runningRequests.add(req.getClass());
		}

		// This goes through makeRequest, so the converted request still follows its request mode.
		run(req.toAPIRequest(), handler);
	}

	/**
	 * Is my request currently sending and waiting for a response
	 */
	public static boolean isRunning(Class type) {
		boolean running;
		synchronized (runningRequests) {
			running = runningRequests.indexOf(type) != -1;
		}
		return running;
	}

	/**
	 * Only ALONE requests and a lone drained queued request reach this path. Batches go straight
	 * to the client and skip both the connectivity wrapper and the offline check.
	 */
	private static void run(APIRequest request, TypedAsyncHttpResponseHandler handler, ApiClient apiClient) {
        Timber.d("API Request: %s", request);
        if(handler != null) {
            //Report each outcome to the connectivity listener before the original listener
            final OnCompleteListener currentListener = handler.getOnCompleteListener();
            // If the handler already carries a wrapper from an earlier send, its wrapped listener
            // is reused. Resending one handler therefore replaces the wrapper rather than nesting
            // a second one that would report each outcome twice.
            final OnCompleteListener innerListener = connectivityWrappers.containsKey(currentListener)
                    ? connectivityWrappers.get(currentListener) : currentListener;
            final OnCompleteListener connectivityWrapper = new OnCompleteListener() {
                @Override
                public void onSuccess() {
                    Connectivity.connectivityListener.onSuccess();
                    innerListener.onSuccess();
                }

                @Override
                public void onFailure(int statusCode) {
                    Connectivity.connectivityListener.onFailure(statusCode);
                    innerListener.onFailure(statusCode);
                }

                @Override
                public void onError(Throwable error) {
                    Connectivity.connectivityListener.onError(error);
                    innerListener.onError(error);
                }
            };
            handler.setOnCompleteListener(connectivityWrapper);
            // The map has weak keys, so an entry can be dropped once nothing else references its
            // wrapper.
            connectivityWrappers.put(connectivityWrapper, innerListener);
        }

		// When offline, the request is never handed to the client. The handler gets an error
		// carrying an empty Throwable and the maintenance flag is cleared. A failure toast is
		// shown, subject to the throttle, even when there is no handler.
		if (!Connectivity.isConnected()) {
			if (handler != null) {
				handler.onError(new Throwable());
                Connectivity.setMaintenance(false);
			}
            notifyConnectionFailure(Application.getContext().getString(R.string.connection_unavailable));

			return;

		}

        apiClient.run(request, handler);
	}

	/**
	 * Binds the handler to the request before dispatch, since makeRequest rejects requests that
	 * have none.
	 */
	public static void run(APIRequest request, TypedAsyncHttpResponseHandler handler) {
		request.setHttpResponseHandler(handler);
        makeRequest(request);
	}

    // create array of request, pass them to the client
    public static void makeRequests(final APIRequest... requests) {
        if(requests == null) {
            return;

        }
        if(requests.length == 1) {
            makeRequest(requests[0]);
            return;

        }

        BatchedRequestDto requestDto = new BatchedRequestDto();
        for(APIRequest request: requests) {
            requestDto.addRequest(request);
        }
        HTTP_CLIENT.enqueue(new BatchedRequest(requestDto));
    }

    /**
     * The primary request is added first, and its id links every dependent to it. Any requests
     * waiting in the shared queue are drained into the same batch. Without dependents, the primary
     * is sent alone by its mode.
     */
    public static void makeRequestWithDependentRequests(final APIRequest primaryRequest, APIRequest... dependentRequests) {
        if(primaryRequest == null) {
            return;

        }
        if(dependentRequests == null || dependentRequests.length == 0) {
            makeRequest(primaryRequest);
            return;
        }
        BatchedRequestDto requestDto = new BatchedRequestDto();
        UUID primaryRequestUUID = requestDto.addRequest(primaryRequest);

        for(APIRequest request: dependentRequests) {
            requestDto.addRequest(primaryRequestUUID, request);
        }

        APIRequest request;
        while((request = queuedRequests.poll()) != null) {
            requestDto.addRequest(request);
        }

        HTTP_CLIENT.enqueue(new BatchedRequest(requestDto));
    }

//  HIGH priority requests are batched together, run immediately
//  LOW priority requests are held in the background, never run unless a high priority request is triggered
    public static void makeRequest(final APIRequest request) {
        if(request == null) return;
        if(request.getHttpResponseHandler() == null) {
            throw new IllegalArgumentException("Must specify response handler");

        }

        switch (request.getRequestMode()) {
            case ALONE:
                run(request, request.getHttpResponseHandler(), HTTP_CLIENT);
                break;
            case LOW:
                queuedRequests.add(request);
                break;
            // HIGH sends everything queued so far, including earlier LOW requests. For example,
            // LOW A followed by HIGH B leaves two queued, so performRequests sends A and B
            // together in one batch, in that order.
            case HIGH:
                queuedRequests.add(request);
                performRequests();
        }
    }

    /**
     * Another caller can drain the queue at the same time, so the size check is not trusted. A
     * single request may vanish before the poll, and a multi-request drain may collect nothing.
     */
    private static void performRequests() {
        if(queuedRequests.isEmpty()) return;

        if(queuedRequests.size() == 1) {
            APIRequest request = queuedRequests.poll();
            if(request == null) {
                // Another caller may have drained the queue between the size check and the poll
                Timber.w("No queued requests. My request must have been picked off by another in-flight request");
                return;
            }
            run(request, request.getHttpResponseHandler(), HTTP_CLIENT);
        } else {
            BatchedRequestDto batchedRequest = new BatchedRequestDto();
            APIRequest request;
            while((request = queuedRequests.poll()) != null) {
                batchedRequest.addRequest(request);
            }

            //Dont bother sending an empty batch, the queue may already have been drained
            if (batchedRequest.getRequests().isEmpty()) {
                return;
            }

            HTTP_CLIENT.enqueue(new BatchedRequest(batchedRequest));
        }
    }

    /**
     * Because the queue is concurrent, polling from several threads never hands one request to two
     * batches.
     */
    private static ConcurrentLinkedQueue<APIRequest> queuedRequests =
            new ConcurrentLinkedQueue<APIRequest>();

//	Time of the last connection failure toast
    private static long lastFailureNotification = 0;

	public static void notifyConnectionFailure(final String message) {
		// Toasts appear at most once per silent period. With the 5000 ms period, failures at 0,
		// 3000 and 6000 ms show toasts at 0 and 6000 only, because a suppressed call does not
		// update the timestamp.
		if(new Date().getTime() - lastFailureNotification < FAILURE_TOAST_SILENT_PERIOD) {
			return;
		}
		lastFailureNotification = new Date().getTime();
		SafeToast.show(message, Toast.LENGTH_SHORT);
	}
}
