/*
 * Adapts the ad SDK's Logger interface so that log calls at any level are turned into one text
 * line and sent to the banner and interstitial log-event controllers rather than printed. Each
 * level method passes a fixed level label, the tag, and an optional message and throwable to the
 * private formatter. The formatter builds the line and hands it to the fan-out method. Every
 * method returns 0.
 */
package com.renvifen.core.ads.log;

import com.mopub.mobileads.Logger;
import com.renvifen.core.ads.log.banner.BannerAdLogEventController;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;

import org.jetbrains.annotations.Nullable;

public class MoPubLogger implements Logger
{

    private static final String TAG = MoPubLogger.class.getCanonicalName();

    /**
     * Level labels that start each formatted line, as in "warning/Net: slow".
     */
    private static final String VERBOSE = "verbose";
    private static final String DEBUG = "debug";
    private static final String INFO = "information";
    private static final String WARN = "warning";
    private static final String ERROR = "error";
    private static final String WTF = "what the fuck";

    @Override
    public int v(String tag, String msg)
    {
        logMessage(VERBOSE, tag, msg, null);

        return 0;
    }

    @Override
    public int v(String tag, String msg, Throwable tr)
    {
        logMessage(VERBOSE, tag, msg, tr);

        return 0;
    }

    @Override
    public int d(String tag, String msg)
    {
        logMessage(DEBUG, tag, msg, null);

        return 0;
    }

    @Override
    public int d(String tag, String msg, Throwable tr)
    {
        logMessage(DEBUG, tag, msg, tr);

        return 0;
    }

    @Override
    public int i(String tag, String msg)
    {
        logMessage(INFO, tag, msg, null);

        return 0;
    }

    @Override
    public int i(String tag, String msg, Throwable tr)
    {
        logMessage(INFO, tag, msg, tr);

        return 0;
    }

    @Override
    public int w(String tag, String msg)
    {
        logMessage(WARN, tag, msg, null);

        return 0;
    }

    @Override
    public int w(String tag, String msg, Throwable tr)
    {
        logMessage(WARN, tag, msg, tr);

        return 0;
    }

    /**
     * With no message, only the throwable's message follows the tag.
     */
    @Override
    public int w(String tag, Throwable tr)
    {
        logMessage(WARN, tag, null, tr);

        return 0;
    }

    @Override
    public int e(String tag, String msg)
    {
        logMessage(ERROR, tag, msg, null);

        return 0;
    }

    @Override
    public int e(String tag, String msg, Throwable tr)
    {
        logMessage(ERROR, tag, msg, tr);

        return 0;
    }

    @Override
    public int wtf(String tag, String msg)
    {
        logMessage(WTF, tag, msg, null);

        return 0;
    }

    @Override
    public int wtf(String tag, Throwable tr)
    {
        logMessage(WTF, tag, null, tr);

        return 0;
    }

    @Override
    public int wtf(String tag, String msg, Throwable tr)
    {
        logMessage(WTF, tag, msg, tr);

        return 0;
    }

    private void logMessage(String level, String tag, @Nullable String msg, @Nullable Throwable tr)
    {
        // Only the throwable's message is kept; its class and stack trace are dropped, and a
        // throwable with a null message adds nothing.
        String trMessage = tr == null ? null : tr.getMessage();
        // Example: level "error", tag "Net", msg "timeout", throwable message "refused" gives
        // "error/Net: timeout - refused". The " - " appears only when both parts exist, so a null
        // msg gives "error/Net: refused". Both missing gives "error/Net: ".
        String message = level + "/" + tag + ": " + (msg == null ? "" : msg)
                + (msg != null && trMessage != null ? " - " : "") + (trMessage == null ? "" : trMessage);
        logMessage(message);
    }

    /**
     * The same line goes to both controllers, banner first, so each ad type's log records every
     * SDK message.
     */
    private void logMessage(String message)
    {
        BannerAdLogEventController.logMoPubLogAdLogEvent(message);
        InterstitialAdLogEventController.logMoPubLogAdLogEvent(message);
    }
}
