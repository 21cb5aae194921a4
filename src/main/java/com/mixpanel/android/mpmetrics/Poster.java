/*
 * Sends a message to an endpoint URL and returns HttpPoster's post result.
 */
package com.mixpanel.android.mpmetrics;

public interface Poster {
    HttpPoster.PostResult postData(String message, String endpointUrl);
}
