package com.renvifen.core.api.batching;

/**
 * Exception for a failed batch call that carries either an HTTP status or a cause.
 */
public class BatchedRequestError extends Exception {
	final private static String TAG = BatchedRequestError.class.getCanonicalName();

	/**
	 * Stays 0 when the error is built only from a throwable or a message with a throwable.
	 */
	private int statusCode;

	public BatchedRequestError(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	public BatchedRequestError(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public BatchedRequestError(String message, Throwable t) {
		super(message, t);
	}

	public BatchedRequestError(Throwable t) {
		super(t);
	}

	public int getStatusCode() {
		return statusCode;
	}
}
