package com.renvifen.core.api;

/**
 * Different services the API could be responsible for
 */
public enum ServerAffinity {
    /**
     * Selects the base host in APIRequest.getHost. Any affinity other than GAMES or BATCH gets the
     * USERS host.
     */
    USERS(1),
    GAMES(2),
    BATCH(3);

    private int value;

    ServerAffinity(int value) {
        this.value = value;
    }
}
