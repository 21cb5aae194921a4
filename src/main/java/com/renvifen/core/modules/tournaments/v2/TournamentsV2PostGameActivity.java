/*
 * Shows the tournament post-game screen: onCreate only sets its layout as the content, with no
 * state or logic of its own.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class TournamentsV2PostGameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tournaments_v2_post_game_activity);
    }
}
