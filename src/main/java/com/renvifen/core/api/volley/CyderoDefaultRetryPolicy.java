package com.renvifen.core.api.volley;

import com.android.volley.DefaultRetryPolicy;

/**
 * Retry policy for requests that bring none: a longer timeout than Volley's and no retries, since
 * a resent POST (a turn, a purchase) would be applied twice.
 */
public class CyderoDefaultRetryPolicy extends DefaultRetryPolicy {
	private static final int TIMEOUT_MS = 15000;

	public CyderoDefaultRetryPolicy() {
		super(TIMEOUT_MS, 0, DEFAULT_BACKOFF_MULT);
	}
}
