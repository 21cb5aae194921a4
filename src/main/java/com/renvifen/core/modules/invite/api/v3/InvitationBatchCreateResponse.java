/*
 * Holds the referral, quantity, invite code, message and commodity id read from a batch-create
 * reply.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;

 public class InvitationBatchCreateResponse {
    @Expose private String referral;
    @Expose private int quantity;
    @Expose private String inviteCode;
    @Expose private String message;
    @Expose private String commodityId;
}
