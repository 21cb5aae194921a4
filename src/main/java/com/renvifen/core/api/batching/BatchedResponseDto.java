/*
 * Decoded batch reply: per-request results keyed by the request's UUID, plus server log messages.
 */
package com.renvifen.core.api.batching;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BatchedResponseDto {
	final private static String TAG = BatchedResponseDto.class.getCanonicalName();

	@Expose private Map<UUID, BatchedResponseElement> responses;
	@Expose private List<String> logMessages;

	public BatchedResponseDto() {
		// If the JSON omits logMessages, Gson keeps this empty list, so hasLogMessages returns
		// false instead of failing; responses gets no such default.
		logMessages = new ArrayList<String>();
	};

	public Map<UUID, BatchedResponseElement> getResponses() {
		return responses;
	}

	public boolean hasLogMessages() {
		return logMessages.size() > 0;
	}
}
