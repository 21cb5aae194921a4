package com.renvifen.core.util.config;

/**
 * Interface for a paticular key defined in settings
 *
 */
public interface ConfigKeyListener {
    /**
     * Override to define what behavior should occur when a specific key is
     * changed from the server.
     *
     * @param oldValue
     * @param newValue
     */
    void onKeyChanged(String oldValue, String newValue);
}
