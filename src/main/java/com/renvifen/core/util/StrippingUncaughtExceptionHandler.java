/*
 * Sends uncaught exceptions on to the default handler that existed when this object was built,
 * after logging a crash event to analytics and wrapping the throwable in a new Error. It must be
 * built before being installed as the default, or it would forward to itself.
 */
package com.renvifen.core.util;

import com.renvifen.core.Application;
import com.renvifen.core.util.analytics.Analytics;

public class StrippingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = StrippingUncaughtExceptionHandler.class.getCanonicalName();

    private volatile Thread.UncaughtExceptionHandler internalHandler;

    public StrippingUncaughtExceptionHandler() {
        this.internalHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Application.getAnalytics().log(Analytics.SYSTEM_crash);
            Throwable cause = ex.getCause();
            Error err;
            // When ex has a cause, the new Error takes that cause's message and chain, and ex
            // itself is left out of what the earlier handler receives.
            if (cause != null) {
                err = new Error(cause.getMessage());
                err.initCause(cause);
            } else {
                err = new Error(ex);
            }

            internalHandler.uncaughtException(thread, err);
        } catch (Throwable e) {
            internalHandler.uncaughtException(thread, ex);
        }
    }
}
