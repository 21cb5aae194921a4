/*
 * Sink for log lines, with NONE as a discarding default.
 */
package com.cydero.attribution;

public interface Logger {
    Logger NONE = new Logger() {
        @Override
        public void log(String logLine) {

        }
    };
    void log(String  logLine);
}
