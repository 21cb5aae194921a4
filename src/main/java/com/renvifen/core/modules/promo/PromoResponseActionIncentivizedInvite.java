/*
 * Reads an incentivized-invite configuration from the response parameters and opens the invite
 * screen with it. init copies the counts and flags, converts the invite and credit types, and
 * narrows an SMS-based invite type when the device cannot send SMS. run logs every value and
 * passes each one to the invite screen as an intent extra under the field's name.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteFragment;
import com.renvifen.core.modules.invite.InviteContext;
import com.renvifen.core.modules.invite.InviteHelper;

public class PromoResponseActionIncentivizedInvite extends PromoResponseAction implements PromoResponseActionIncentivizedInviteNames {
    private static final String TAG = PromoResponseActionIncentivizedInvite.class.getCanonicalName();

    private int inviteCount;
    private int playCount;
    private int rewardCommodityId;
    private int rewardQuantity;
    private int rewardQuantityPerInvite;
    private boolean tooltipEnabled;
    private boolean uploadAddressBookEnabled;
    private int promoId;

    private IncentivizedMultiInviteFragment.InviteType inviteType;
    private IncentivizedMultiInviteFragment.CreditType inviteCreditType;

    @Override
    protected void init(PromoMessage promoMessage, V3PromoResponseDto promoResponseDto) throws ExceptionPromo {
        this.inviteCount = promoResponseDto.actionParams.inviteCount;
        this.playCount = promoResponseDto.actionParams.playCount;
        this.rewardCommodityId = promoResponseDto.actionParams.rewardCommodityId;
        this.rewardQuantity = promoResponseDto.actionParams.rewardQuantity;
        this.rewardQuantityPerInvite = promoResponseDto.actionParams.rewardQuantityPerInvite;
        this.tooltipEnabled = promoResponseDto.actionParams.tooltipEnabled;
        this.uploadAddressBookEnabled = promoResponseDto.actionParams.uploadAddressBookEnabled;
        // The promo id comes from the owning message, not from actionParams.
        this.promoId = promoMessage.getPromoId();

        try {
            // Conversion failures surface as ExceptionPromo, so build rejects the whole promo.
            this.inviteType = IncentivizedMultiInviteFragment.InviteType.fromValue((promoResponseDto.actionParams.inviteType));
            this.inviteCreditType = IncentivizedMultiInviteFragment.CreditType.fromValue((promoResponseDto.actionParams.inviteCreditType));
        } catch (IllegalArgumentException e) {
            throw new ExceptionPromo(e.getLocalizedMessage());
        }

        // Make the invite type as minimally intrusive as needed.
        if (!InviteHelper.canSendSMS()) {
            switch (inviteType) {
                case SMS:
                    throw new ExceptionPromo("NO SMS");
                case SMS_AND_FACEBOOK:
                    this.inviteType = IncentivizedMultiInviteFragment.InviteType.FACEBOOK;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean run(Activity activity) throws ExceptionPromo {
        PromoController.log("inviteCount=" + inviteCount
                + "\ninviteCreditType=" + inviteCreditType
                + "\ninviteType=" + inviteType
                + "\nplayCount=" + playCount
                + "\nrewardCommodityId=" + rewardCommodityId
                + "\nrewardQuantity=" + rewardQuantity
                + "\nrewardQuantityPerInvite=" + rewardQuantityPerInvite
                + "\ntooltipEnabled=" + tooltipEnabled
                + "\nuploadAddressBookEnabled=" + uploadAddressBookEnabled
                + "\npromoId=" + promoId
                + "\n");

        // The builder adds inviteContext; the extras below reuse the field names as their keys.
        Intent intent = new Intents.Builder("incentivizedMultiInvite.VIEW").add("inviteContext", InviteContext.Promo).toIntent();

        intent.putExtra("inviteCount", inviteCount);
        // The enums go in as Serializable extras, so the receiving screen must read them back as
        // the same enum types.
        intent.putExtra("inviteCreditType", inviteCreditType);
        intent.putExtra("inviteType", inviteType);
        intent.putExtra("playCount", playCount);
        intent.putExtra("rewardCommodityId", rewardCommodityId);
        intent.putExtra("rewardQuantity", rewardQuantity);
        intent.putExtra("rewardQuantityPerInvite", rewardQuantityPerInvite);
        intent.putExtra("tooltipEnabled", tooltipEnabled);
        intent.putExtra("uploadAddressBookEnabled", uploadAddressBookEnabled);
        intent.putExtra("promoId", promoId);

        activity.startActivity(intent);
        // The transition applies to the launch just made, so it must follow startActivity.
        activity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        // Returns true unconditionally once the launch call returns.
        return true;
    }
}
