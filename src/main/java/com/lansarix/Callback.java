/*
 * Declares the per-channel callbacks for errors, connection status changes, and incoming subscribe
 * or presence messages.
 */
package com.lansarix;

/**
 * Channel event callbacks
 */
public interface Callback {

    /**
     * The error arrives as a plain Object, so implementations must check its type before using it.
     */
    public void errorCallback(String channel, Object error);

    /**
     * Connection Status Methods
     **/
    public void connectCallback(String channel);

    public void reconnectCallback(String channel);

    public void disconnectCallback(String channel);

    /**
     * Asynchronous usage
     **/
    public boolean subscribeCallback(String channel, Object message);

    public boolean presenceCallback(String channel, Object message);

}
