/*
 * Declares the logging calls and NONE, a shared Logger whose three methods all do nothing, for use
 * when no output is wanted.
 */
package com.cydero.analytics;

public interface Logger {

    Logger NONE = new Logger() {

        @Override
        public void logException(Throwable throwable) {
        }


        @Override
        public void log(String message) {
        }


        @Override
        public void visibleLog(String message) {
        }

    };



    void log(String message);

    void logException(Throwable throwable);

    void visibleLog(String text);

}
