package com.cydero.ads.utils;

/**
 * Logged when an ad load or show is called off the UI thread.
 */
public class CalledFromWrongThreadException extends RuntimeException {
    public CalledFromWrongThreadException() {
        super("Only the UI thread may load or show ads");
    }
}
