package com.renvifen.core.util.opens;

import com.google.gson.annotations.Expose;

/**
 * Answer to the open call: the server's session id for this app open.
 */
public class OpenCreateResponse {
    @Expose private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
