package com.renvifen.core.modules.tournaments.v2;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Host of TournamentPrizeFragment; the launch intent ("tournament.id") is passed on to it.
 */
public class TournamentPrizeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tournaments_v2_prizes_activity);
        onNewIntent(getIntent());
    }
}
