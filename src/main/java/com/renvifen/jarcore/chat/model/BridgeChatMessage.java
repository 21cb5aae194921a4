/*
 * Carries one chat message in the flat form the bridge expects: sender id as text, the message and
 * a system flag, each exposed to Gson.
 */
package com.renvifen.jarcore.chat.model;

import com.google.gson.annotations.Expose;

public class BridgeChatMessage
{
    @Expose
    private String senderPlayerId;

    @Expose
    private String message;

    @Expose
    private Boolean isSystem;

    public BridgeChatMessage(Long senderPlayerId, String message, Boolean isSystem)
    {
        this.isSystem = isSystem;
        this.message = message;
        // A null sender id throws here; 42 becomes "42".
        this.senderPlayerId = senderPlayerId.toString();
    }
}
