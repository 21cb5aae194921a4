/*
 * Turns an incentivized-invite deep link into an intent for the multi-invite screen, copying typed
 * query parameters into extras. execute always returns false, so the link acts only through
 * toIntent. If any parameter fails to parse, the error is logged and toIntent returns null.
 */
package com.renvifen.core.modules.invite;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.promo.PromoResponseActionIncentivizedInviteNames;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

import timber.log.Timber;

public class InviteLink extends LinkAction implements PromoResponseActionIncentivizedInviteNames {

    @Override
    public boolean execute(BaseActivity activity) {
        return false;
    }

    @Override
    public Intent toIntent() {
        try {
            Intent i = new Intents.Builder("incentivizedMultiInvite.VIEW")
                    .add("inviteContext", InviteContext.DeepLink)
                    .toIntent();

            i.putExtra("inviteType", IncentivizedMultiInviteFragment.InviteType.fromValue(getInt("inviteType")));
            i.putExtra("inviteCount", getInt("inviteCount"));
            i.putExtra("rewardQuantity", getInt("rewardQuantity"));
            i.putExtra("uploadAddressBookEnabled", getBool("uploadAddressBookEnabled"));
            i.putExtra("tooltipEnabled", getBool("tooltipEnabled"));
            i.putExtra("rewardQuantityPerInvite", getInt("rewardQuantityPerInvite"));
            i.putExtra("inviteCreditType", IncentivizedMultiInviteFragment.CreditType.fromValue(getInt("inviteCreditType")));
            i.putExtra("return.action", 1);

            return i;
        } catch(Exception e) {
            Timber.e(e, "exception handling deep link");
        }
        return null;
    }

    // query parameter names are capitalized versions of the extra names
    private String fix(String in) {
        // Upper-cases only the first character; for example, "inviteCount" looks up the query
        // parameter "InviteCount".
        return in.substring(0, 1).toUpperCase() + in.substring(1);
    }

    private int getInt(String name) {
        // A missing or non-numeric parameter makes parseInt throw; toIntent catches this, so the
        // whole intent becomes null.
        return Integer.parseInt(link.getUri().getQueryParameter(fix(name)));
    }

    private boolean getBool(String name) {
        // Unlike getInt, this never throws: a missing parameter or any value other than "true"
        // (ignoring case) yields false.
        return Boolean.parseBoolean(link.getUri().getQueryParameter(fix(name)));
    }
}
