// Stand-in for the (patched) Mixpanel SDK's HttpPoster: holds its endpoints, posts nothing.
package com.mixpanel.android.mpmetrics;

public class HttpPoster {
    public enum PostResult { SUCCEEDED, FAILED_RECOVERABLE, FAILED_UNRECOVERABLE }

    final String baseEndpoint;
    final String fallbackEndpoint;

    public HttpPoster(String baseEndpoint, String fallbackEndpoint) {
        this.baseEndpoint = baseEndpoint;
        this.fallbackEndpoint = fallbackEndpoint;
    }
}
