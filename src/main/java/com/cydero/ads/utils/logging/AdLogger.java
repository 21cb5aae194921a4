/*
 * Accepts log entries from the ad system, one call per entry.
 */
package com.cydero.ads.utils.logging;

public interface AdLogger {
    void log(LogEntry logEntry);
}
