package com.renvifen.core.api.batching;

/**
 * How APIAsyncClient.makeRequest sends a request: ALONE at once by itself, LOW held in the queue
 * until a HIGH request flushes it, HIGH at once together with whatever is queued.
 */
public enum RequestMode {
    ALONE,
    LOW,
    HIGH
}
