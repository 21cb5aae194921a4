/*
 * Read-only reward record filled from the server answer, naming the commodity by both key and id
 * along with the quantity credited.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;

/**
 * The reward credited for invitations sent.
 */
public class InvitationRewardResponse {
    @Expose private CommodityKey commodityKey;
    @Expose private int commodityId;
    @Expose private int quantity;

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public int getCommodityId() {
        return commodityId;
    }

    public int getQuantity() {
        return quantity;
    }
}
