/*
 * Thin static wrappers that send error and debug messages to Timber; the tag argument is never
 * passed on.
 */
package com.renvifen.core.ads;

import timber.log.Timber;

public class AdLogger {
    public static void e(String tag, String message) {
        Timber.e(message);
    }

    public static void e(String tag, String message, Object... args) {
        Timber.e(message, args);
    }

    public static void d(String tag, String message) {
        Timber.d(message);
    }

    public static void d(String tag, String message, Object... args) {
        Timber.d(message, args);
    }
}
