// Stand-in for the forked MoPub SDK's log switch: the SDK logs through the registered Logger.
package com.mopub.mobileads;

public class Log {
    private static Logger logger;
    private static boolean logsEnabled;

    public static void registerLogger(Logger newLogger) {
        logger = newLogger;
    }

    public static void setLogsEnabled(boolean enabled) {
        logsEnabled = enabled;
    }

    static void d(String tag, String msg) {
        if (logsEnabled && logger != null) {
            logger.d(tag, msg);
        }
    }
}
