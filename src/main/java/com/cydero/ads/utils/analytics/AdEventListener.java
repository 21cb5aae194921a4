/*
 * Receives ad events, one call per event.
 */
package com.cydero.ads.utils.analytics;

public interface AdEventListener {
    void onReceiveEvent(AdEvent event);
}
