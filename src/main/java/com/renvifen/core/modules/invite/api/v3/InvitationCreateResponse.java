package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;

/**
 * Answer to an invitation: the code and text to send, and the reward granted when all were invited.
 */
public class InvitationCreateResponse {
    @Expose private String inviteCode;
    @Expose private String message;
    @Expose private CommodityKey commodityKey;
    @Expose private int quantity;

    public String getInviteCode() {
        return inviteCode;
    }

    public String getMessage() {
        return message;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public int getQuantity() {
        return quantity;
    }
}
