/*
 * Adapts the Logger interface: plain messages go to Timber at debug level, exceptions go to the
 * app's analytics, and visible logs are dropped.
 */
package com.renvifen.core.util.analytics.log;

import com.cydero.analytics.Logger;
import com.renvifen.core.Application;

import timber.log.Timber;

/**
 * Logger implements Titan SDK logging including logging errors.
 */
public class TitanLogger implements Logger {
    @Override
    public void log(final String s) {
        Timber.d(s);
    }

    @Override
    public void logException(final Throwable throwable) {
        // The exception is wrapped in a new Throwable whose cause is the one passed in, so the
        // report carries this message as well.
        Application.getAnalytics().log(new Throwable("Handled exception thrown by Titan SDK", throwable));
    }

    @Override
    public void visibleLog(final String s) {

    }
}
