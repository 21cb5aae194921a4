package com.renvifen.core.modules.promo;

/**
 * Marks the classes that pass the incentivized invite parameters ("inviteCount", "inviteType",
 * "inviteCreditType", "rewardQuantity", ...) as intent extras.
 */
public interface PromoResponseActionIncentivizedInviteNames {
}
