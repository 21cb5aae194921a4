package com.renvifen.core.api.batching;

import com.google.gson.annotations.Expose;

/**
 * One element's answer in a batch: its own HTTP status and the response body as text.
 */
public class BatchedResponseElement {
	@Expose private String content;
	@Expose private int httpStatusCode;

	public String getContent() {
		return content;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}
}
