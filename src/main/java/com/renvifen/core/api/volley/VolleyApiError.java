package com.renvifen.core.api.volley;

import com.android.volley.VolleyError;
import com.renvifen.core.api.APIResponse;

/**
 * An error responsible for encapsulating a parsed APIResponse
 *
 */
public class VolleyApiError extends VolleyError {
	final private static String TAG = VolleyApiError.class.getCanonicalName();

	private APIResponse apiResponse;

	public VolleyApiError(Throwable cause, APIResponse apiResponse) {
		super(cause);
		this.apiResponse = apiResponse;
	}

	public VolleyApiError(APIResponse apiResponse) {
		this.apiResponse = apiResponse;
	}

	/**
	 * Sets a status code for the API response when handling errors
	 */
	public void setStatusCode(int statusCode) {
		apiResponse.setStatusCode(statusCode);
	}

	public APIResponse getApiResponse() {
		return apiResponse;
	}
}
