/*
 * Opens the incentivized invite screen, flagging itself as part of the promo flow right after the
 * base onCreate and before setting its layout.
 */
package com.renvifen.core.modules.invite;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class IncentivizedInviteActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPromoFlowActivity(true);
        setContentView(R.layout.invite_incentivized_invite_activity);
    }
}
