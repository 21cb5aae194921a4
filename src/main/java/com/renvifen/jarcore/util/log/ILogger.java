package com.renvifen.jarcore.util.log;

/**
 * The logger GameContext hands out.
 */
public interface ILogger {
    void d(String tag, String message);
    void v(String tag, String message);
    void e(String tag, String message);
}
