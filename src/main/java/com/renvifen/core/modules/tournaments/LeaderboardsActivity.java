/*
 * Shows the leaderboard screen by inflating its layout; BaseActivity supplies the rest.
 */
package com.renvifen.core.modules.tournaments;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class LeaderboardsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tournaments_leaderboard_activity);
    }
}
